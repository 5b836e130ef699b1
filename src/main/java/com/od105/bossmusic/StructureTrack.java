/*
 * Immutable setup for one structure: candidate music and narration files, a playback mode, volume
 * and category for each, shared fade lengths and whether other music is muted.
 */
package com.od105.bossmusic;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** A local structure music and/or narration configuration. */
public record StructureTrack(
        class_2960 structure,
        List<Audio> music,
        List<Audio> narration,
        PlaybackSettings musicPlayback,
        PlaybackSettings narrationPlayback,
        float volume,
        class_3419 source,
        float narrationVolume,
        class_3419 narrationSource,
        int fadeIn,
        int fadeOut,
        boolean muteOtherMusic) {
    /**
     * Pairs the file name as written in the configuration with the sound id it resolved to.
     */
    public record Audio(String file, class_2960 sound) { }

    public StructureTrack {
        music = List.copyOf(music);
        narration = List.copyOf(narration);
    }

    public @Nullable Audio selectMusic(class_5819 random) {
        // Picks one file using random; null for an empty list, which the manager treats as nothing
        // to play.
        return music.isEmpty() ? null : music.get(random.method_43048(music.size()));
    }

    public @Nullable Audio selectNarration(class_5819 random) {
        return narration.isEmpty() ? null : narration.get(random.method_43048(narration.size()));
    }
}
