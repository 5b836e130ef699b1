// Stand-in for Minecraft's server world: its registries and the structures placed in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_3218 extends class_1937 {
    private final List<Placed> structures = new ArrayList<>();

    public class_5455 method_30349() {
        return new class_5455();
    }

    public class_5138 method_27056() {
        return new class_5138(structures);
    }

    public void placeStructure(class_3195 structure, class_238 box) {
        structures.add(new Placed(structure, box));
    }

    public record Placed(class_3195 structure, class_238 box) {
    }
}
