/*
 * Builds the intro-voice sound instance for a Track from its voice sound, category and volume,
 * repeating only in LOOP mode.
 */
package com.od105.bossmusic;

import java.util.Objects;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_5819;

/**
 * Non-positional sound for a track's intro voice.
 */
public class BossIntroSound extends class_1101 {
    public BossIntroSound(Track track) {
        // requireNonNull throws NullPointerException when the track has no voice sound, so callers
        // must check before constructing.
        super(class_3414.method_47908(Objects.requireNonNull(track.voiceSound())),
                track.voiceSource(), class_5819.method_43047());
        this.field_5446 = track.voicePlayback().mode() == PlaybackSettings.Mode.LOOP;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.field_5442 = track.voiceVolume();
    }

    @Override
    public void method_16896() {
    }
}
