/*
 * Narration sound played at the track's fixed narration volume and category with no fade,
 * repeating only in LOOP mode.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_5819;

/** Structure narration mixed independently from structure music. */
public final class StructureNarrationSound extends class_1101 {
    public StructureNarrationSound(StructureTrack track, StructureTrack.Audio audio) {
        super(class_3414.method_47908(audio.sound()), track.narrationSource(), class_5819.method_43047());
        this.field_5446 = track.narrationPlayback().mode() == PlaybackSettings.Mode.LOOP;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.field_5442 = track.narrationVolume();
    }

    /**
     * Left empty so the volume set in the constructor never changes.
     */
    @Override
    public void method_16896() { }
}
