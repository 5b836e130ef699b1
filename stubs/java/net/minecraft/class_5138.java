// Stand-in for Minecraft's structure accessor: which placed structure holds a position.
package net.minecraft;

import java.util.List;

public record class_5138(List<class_3218.Placed> placed) {
    public class_3449 method_28388(class_2338 pos, class_3195 structure) {
        class_243 point = new class_243(pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5);
        return new class_3449(placed.stream().anyMatch(p -> p.structure() == structure && p.box().contains(point)));
    }
}
