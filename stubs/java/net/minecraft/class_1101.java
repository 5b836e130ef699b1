// Stand-in for Minecraft's MovingSoundInstance (with AbstractSoundInstance's fields folded in).
package net.minecraft;

public abstract class class_1101 implements class_1117 {
    protected final class_2960 field_5445;
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    protected float field_5442 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    protected boolean field_18936;
    private boolean field_18935;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        this.field_5445 = sound.method_14833();
        this.field_5447 = category;
        this.field_38800 = random;
    }

    @Override public class_2960 method_4775() { return field_5445; }
    @Override public class_3419 method_4774() { return field_5447; }
    @Override public double method_4784() { return field_5439; }
    @Override public double method_4779() { return field_5450; }
    @Override public double method_4778() { return field_5449; }
    /**
     * Returns this field alone; in Minecraft the volume is also multiplied by the volume of the
     * sound picked from the event.
     */
    @Override public float volume() { return field_5442; }
    @Override public boolean repeats() { return field_5446; }
    @Override public int repeatDelay() { return field_5451; }
    @Override public boolean relative() { return field_18936; }
    @Override public class_1113.class_1114 attenuation() { return field_5440; }
    @Override public class_5819 random() { return field_38800; }
    @Override public boolean method_4793() { return field_18935; }

    protected final void method_24876() {
        this.field_18935 = true;
    }
}
