/*
 * Music sound whose volume method_16896 ramps linearly from zero up to the track volume over
 * fadeIn ticks, and, once fadeOut() is called, back down before method_24876 ends it; it repeats
 * only in LOOP mode.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/** Tracked structure music that fades in on start and fades out when stopped. */
public final class StructureMusicSound extends class_1101 {
    private final StructureTrack track;
    private int fadeInLeft;
    private int fadeOutLeft;
    private boolean stopping;

    public StructureMusicSound(StructureTrack track, StructureTrack.Audio audio) {
        super(class_3414.method_47908(audio.sound()), track.source(), class_5819.method_43047());
        this.track = track;
        this.field_5446 = track.musicPlayback().mode() == PlaybackSettings.Mode.LOOP;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.fadeInLeft = Math.max(0, track.fadeIn());
        // With a fade-in the sound starts silent; with fadeIn 0 it starts at full track volume.
        this.field_5442 = fadeInLeft > 0 ? 0f : track.volume();
    }

    @Override
    public boolean method_4785() { return true; }

    public boolean isStopping() { return stopping; }

    public void fadeOut() {
        if (stopping) return;
        stopping = true;
        // The fade-out is shortened by how far the fade-in got: volume 0.8, current level 0.4 and
        // fadeOut 60 give 30 ticks, and never fewer than 1.
        float progress = track.volume() <= 0f ? 0f : field_5442 / track.volume();
        fadeOutLeft = Math.max(1, Math.round(track.fadeOut() * progress));
    }

    @Override
    public void method_16896() {
        if (stopping) {
            if (--fadeOutLeft <= 0) {
                field_5442 = 0f;
                method_24876();
            } else {
                field_5442 = track.volume() * (fadeOutLeft / (float) Math.max(1, track.fadeOut()));
            }
            return;
        }
        if (fadeInLeft > 0) {
            fadeInLeft--;
            // With fadeIn 40, the first tick leaves 39 and sets 1/40 of the volume; the fortieth
            // tick reaches full volume.
            float progress = 1f - fadeInLeft / (float) Math.max(1, track.fadeIn());
            field_5442 = track.volume() * class_3532.method_15363(progress, 0f, 1f);
        }
    }
}
