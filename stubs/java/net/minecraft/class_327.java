// Stand-in for Minecraft's TextRenderer (class_327): the font handed to widgets and draw calls; text is collected, not measured.
package net.minecraft;

public class class_327 {
}
