// Stand-in for Minecraft's part of a multipart entity.
package net.minecraft;

public final class class_1508 extends class_1297 {
    public final class_1510 field_7007;
    final double dx;
    final double dy;
    final double dz;

    public class_1508(class_1510 owner, float width, float height, double dx, double dy, double dz) {
        super(owner.method_5864());
        this.field_7007 = owner;
        this.width = width;
        this.height = height;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    public boolean method_5805() {
        return field_7007.method_5805();
    }
}
