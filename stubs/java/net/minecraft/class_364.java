// Stand-in for Minecraft's Element (class_364): something on a screen that can take focus and keys.
package net.minecraft;

public interface class_364 {
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
