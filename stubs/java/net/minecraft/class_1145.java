// Stand-in for Minecraft's SoundInstanceListener: told of every sound the engine starts.
package net.minecraft;

public interface class_1145 {
    void method_4884(class_1113 sound, class_1146 set, float range);
}
