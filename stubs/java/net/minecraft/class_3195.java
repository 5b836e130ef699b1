// Stand-in for Minecraft's structure type.
package net.minecraft;

public class class_3195 {
}
