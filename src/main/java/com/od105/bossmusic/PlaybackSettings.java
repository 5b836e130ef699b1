package com.od105.bossmusic;

import com.google.gson.JsonObject;

import java.util.Locale;

import javax.annotation.Nullable;

/** How a sound repeats: loop, play once, or replay after a pause of intervalTicks. */
public record PlaybackSettings(Mode mode, int intervalTicks) {
    public static final PlaybackSettings LOOP = new PlaybackSettings(Mode.LOOP, 0);

    /**
     * Reads "<prefix>_mode" and "<prefix>_interval_seconds". An unknown mode falls back to the
     * default, a mode that is not a string throws (so the caller skips the entry), and an interval
     * that is not a whole number falls back to the default; negative seconds become 0.
     */
    public static PlaybackSettings read(JsonObject json, String prefix, Mode defaultMode, int defaultSeconds) {
        String modeKey = prefix + "_mode";
        // A JSON null or a non-string value makes getAsString throw, and that skips the whole
        // entry.
        Mode mode = json.has(modeKey) ? Mode.from(json.get(modeKey).getAsString(), defaultMode) : defaultMode;
        int seconds = defaultSeconds;
        try {
            // A value such as "abc" throws here and keeps the default.
            if (json.has(prefix + "_interval_seconds")) seconds = json.get(prefix + "_interval_seconds").getAsInt();
        } catch (RuntimeException ignored) {
            // keeps the default
        }
        // Seconds to ticks at 20 per second: 30 gives 600 and -5 gives 0.
        return new PlaybackSettings(mode, Math.max(0, seconds) * 20);
    }

    public enum Mode {
        LOOP, ONCE, INTERVAL;

        /** The lower-case name used in JSON: "loop", "once" or "interval". */
        public String id() {
            // Locale.ROOT keeps "interval" stable in locales where lower-casing "I" gives a
            // different letter.
            return name().toLowerCase(Locale.ROOT);
        }

        /** Matched without regard to case; null or an unknown id gives the fallback. */
        public static Mode from(@Nullable String id, Mode fallback) {
            for (Mode mode : values()) {
                // equalsIgnoreCase(null) is false, so a null id reaches the fallback without
                // throwing.
                if (mode.id().equalsIgnoreCase(id)) return mode;
            }
            return fallback;
        }
    }
}
