/*
 * A music sound for one Track that fades its volume from zero up over fadeIn ticks. Once fadeOut
 * is called, it fades down to zero and then marks itself done. The manager reads isStopping and
 * track to decide whether to keep, replace or release it.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public class BossMusicSound extends class_1101 {

    private final Track track;

    private int fadeInLeft;

    private int fadeOutLeft;

    private boolean stopping;

    public BossMusicSound(Track track) {
        super(class_3414.method_47908(track.sound()), track.source(), class_5819.method_43047());
        this.track = track;
        // Only LOOP repeats inside the engine; ONCE and INTERVAL play once, and the manager
        // schedules any replays.
        this.field_5446 = track.musicPlayback().mode() == PlaybackSettings.Mode.LOOP;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.fadeInLeft = Math.max(0, track.fadeIn());
        // With a fade-in set, the sound starts silent, and tick raises the volume.
        this.field_5442 = this.fadeInLeft > 0 ? 0.0F : track.volume();
    }

    @Override
    public boolean method_4785() {
        return true;
    }

    public Track track() {
        return track;
    }

    public boolean isStopping() {
        return stopping;
    }

    public void fadeOut() {
        if (stopping) {
            return;
        }
        stopping = true;
        // Shorten the fade-out in proportion to the current volume.
        float progress = track.volume() <= 0.0F ? 0.0F : this.field_5442 / track.volume();
        // Example: track volume 1.0, current volume 0.5 and fadeOut 40 give 20 ticks; the result
        // is never below 1.
        this.fadeOutLeft = Math.max(1, Math.round(track.fadeOut() * progress));
    }

    @Override
    public void method_16896() {
        if (stopping) {
            if (--fadeOutLeft <= 0) {
                this.field_5442 = 0.0F;
                method_24876();
            } else {
                // Volume is scaled against the full fadeOut length, so a shortened fade starts
                // near the current volume: 20 ticks left of 40 means half volume.
                this.field_5442 = track.volume() * (fadeOutLeft / (float) Math.max(1, track.fadeOut()));
            }
            return;
        }
        if (fadeInLeft > 0) {
            fadeInLeft--;
            // With fadeIn 20, the first tick leaves 19 and sets 5% of the track volume; the 20th
            // reaches full volume.
            float done = 1.0F - (fadeInLeft / (float) Math.max(1, track.fadeIn()));
            this.field_5442 = track.volume() * class_3532.method_15363(done, 0.0F, 1.0F);
        }
    }
}
