// Stand-in for Minecraft's client play connection.
package net.minecraft;

public final class class_634 {
    private final class_632 advancements = new class_632();

    public class_632 method_2869() {
        return advancements;
    }
}
