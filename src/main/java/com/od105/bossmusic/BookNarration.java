/*
 * Decides whether a written book's content matches one narration entry and picks which audio file
 * to play for it. Each filter that is null is skipped, so an entry with no filters matches every
 * book. The audio list is kept as an unmodifiable copy.
 */
package com.od105.bossmusic;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_9302;

/** Narration audio for written books matching the given title, author or text. */
public record BookNarration(
        @Nullable String title,
        @Nullable String author,
        @Nullable String textContains,
        List<Audio> audio,
        PlaybackSettings playback,
        float volume,
        class_3419 source,
        boolean stopOnClose
) {
    public record Audio(String file, class_2960 sound) {}

    public BookNarration {
        audio = List.copyOf(audio);
    }

    /**
     * Title and author compare case-insensitively with the trimmed book values, but the filters
     * themselves are not trimmed. The text filter is a lower-cased substring search run page by
     * page, so a phrase split across two pages is not found.
     */
    public boolean matches(class_9302 content, boolean filteredText) {
        String actualTitle = content.comp_2419().method_57140(filteredText).trim();
        String actualAuthor = content.comp_2420().trim();
        if (title != null && !title.equalsIgnoreCase(actualTitle)) return false;
        if (author != null && !author.equalsIgnoreCase(actualAuthor)) return false;
        if (textContains != null) {
            String needle = textContains.toLowerCase(Locale.ROOT);
            boolean found = content.method_57525(filteredText).stream()
                    .map(page -> page.getString().toLowerCase(Locale.ROOT))
                    .anyMatch(page -> page.contains(needle));
            if (!found) return false;
        }
        return true;
    }

    /**
     * Picks the entry at the index random.method_43048 returns for the list size.
     */
    public Audio select(class_5819 random) {
        return audio.get(random.method_43048(audio.size()));
    }
}
