// Stand-in for Minecraft's advancement entry.
package net.minecraft;

/**
 * Holds only the id; Minecraft's advancement entry also carries the advancement itself.
 */
public record class_8779(class_2960 comp_1919) {
}
