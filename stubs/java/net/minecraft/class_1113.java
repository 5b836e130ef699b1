// Stand-in for Minecraft's SoundInstance: what the sound engine asks of a sound it plays.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();

    double method_4784();

    double method_4779();

    double method_4778();

    default boolean method_4785() {
        return false;
    }

    float volume();

    boolean repeats();

    int repeatDelay();

    boolean relative();

    class_1114 attenuation();

    class_5819 random();

    enum class_1114 { field_5478, field_5476 }
}
