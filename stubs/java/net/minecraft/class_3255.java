// Stand-in for Minecraft's AbstractFileResourcePack: a pack that knows its info.
package net.minecraft;

public abstract class class_3255 implements class_3262 {
    private final class_9224 info;

    protected class_3255(class_9224 info) {
        this.info = info;
    }

    @Override
    public class_9224 method_56926() {
        return info;
    }
}
