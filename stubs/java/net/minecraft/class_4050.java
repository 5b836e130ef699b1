// Stand-in for Minecraft's entity pose.
package net.minecraft;

public enum class_4050 {
    STANDING, CROUCHING, SLEEPING, SWIMMING, SITTING, ROARING, EMERGING, DYING
}
