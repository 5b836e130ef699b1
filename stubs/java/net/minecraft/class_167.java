// Stand-in for Minecraft's advancement progress.
package net.minecraft;

public record class_167(boolean method_740) {
}
