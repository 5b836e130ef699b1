// Stand-in for Minecraft's hover event of a text.
package net.minecraft;

public record class_2568<T>(class_2568.class_5247<T> action, T value) {
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>();
    }
}
