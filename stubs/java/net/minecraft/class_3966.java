// Stand-in for Minecraft's entity hit result.
package net.minecraft;

public final class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity, class_243 pos) {
        super(class_240.field_1331, pos);
        this.entity = entity;
    }

    public class_1297 method_17782() {
        return entity;
    }
}
