// Stand-in for Minecraft's WeightedSoundSet: a registered sound event and the sound names it picks from.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1146 {
    final class_2960 id;
    final List<class_2960> sounds = new ArrayList<>();

    class_1146(class_2960 id) {
        this.id = id;
    }
}
