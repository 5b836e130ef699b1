// Stand-in for Minecraft's multipart boss (the ender dragon): the crosshair hits its parts, not its body.
package net.minecraft;

import java.util.List;

public final class class_1510 extends class_1309 {
    public final List<class_1508> parts = List.of(new class_1508(this, 1.0F, 1.0F, 0, 4, -6),
            new class_1508(this, 5.0F, 3.0F, 0, 2, 0), new class_1508(this, 2.0F, 2.0F, 0, 2, 6));

    public class_1510(class_1299<?> type) {
        super(type);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Fixed offsets, not turned by yaw as in Minecraft.
        parts.forEach(part -> part.setPos(x + part.dx, y + part.dy, z + part.dz));
    }

    @Override
    public boolean method_5863() {
        return false;
    }
}
