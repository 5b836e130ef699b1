// Stand-in for Minecraft's ResourcePackSource (field_25348: built in).
package net.minecraft;

public enum class_5352 {
    field_25348
}
