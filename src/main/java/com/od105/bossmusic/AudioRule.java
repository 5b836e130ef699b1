/*
 * Immutable description of one rule: its id and source pack, ordering values, timing values in
 * ticks, the condition to test and the audio to play. AudioSpec groups four stages (intro, body,
 * outro, stinger) with fade, mute and duck options, and each stage holds its files with a volume,
 * a class_3419 value and an optional subtitle.
 */
package com.od105.bossmusic;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3419;

/** One pack rule and its playback plan. */
public record AudioRule(
        class_2960 id,
        PackMetadata pack,
        int priority,
        int order,
        String exclusiveGroup,
        int activationDelayTicks,
        int cooldownTicks,
        int minimumActiveTicks,
        RuleCondition condition,
        AudioSpec audio
) {
    public record PackMetadata(String id, String name, String author, String version,
                               String description, String license, String source) {}

    public record AudioSpec(
            AudioStage intro,
            AudioStage body,
            AudioStage outro,
            AudioStage stinger,
            PlaybackSettings playback,
            boolean shuffle,
            int fadeIn,
            int fadeOut,
            boolean muteOtherMusic,
            Set<String> duckGroups,
            float duckVolume,
            boolean restartAfterPreempt
    ) {
        /**
         * Set.copyOf keeps an unmodifiable copy, so later changes to the caller's set do not reach
         * the spec; a null set or element throws NullPointerException.
         */
        public AudioSpec {
            duckGroups = Set.copyOf(duckGroups);
        }

        /**
         * True when at least one of the four stages lists a file; playback settings alone do not
         * count.
         */
        public boolean hasAudio() {
            return !intro.files().isEmpty() || !body.files().isEmpty()
                    || !outro.files().isEmpty() || !stinger.files().isEmpty();
        }
    }

    public record AudioStage(List<AudioFile> files, float volume, class_3419 source,
                             @Nullable String subtitle, int subtitleTicks) {
        public AudioStage {
            files = List.copyOf(files);
        }

        /**
         * A stage with no files and no subtitle, with subtitleTicks set to 60.
         */
        public static AudioStage empty(float volume, class_3419 source) {
            return new AudioStage(List.of(), volume, source, null, 60);
        }
    }

    public record AudioFile(String file, class_2960 sound) {}
}
