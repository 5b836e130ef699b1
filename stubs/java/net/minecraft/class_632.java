// Stand-in for Minecraft's client advancement manager: progress by advancement.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_632 {
    private final Map<class_8779, class_167> field_3681 = new HashMap<>();

    public void grant(class_2960 id) {
        field_3681.put(new class_8779(id), new class_167(true));
    }
}
