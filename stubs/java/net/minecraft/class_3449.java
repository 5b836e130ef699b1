// Stand-in for Minecraft's structure start: whether any piece was found.
package net.minecraft;

public record class_3449(boolean method_16657) {
}
