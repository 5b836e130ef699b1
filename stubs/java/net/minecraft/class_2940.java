// Stand-in for Minecraft's synced data key: id and serializer.
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {
}
