/*
 * Builds the in-memory list of book narration entries and answers which entry matches a given
 * book. The entries come either from books.json in the music folder or from JSON objects passed to
 * loadConfiguration. Both loaders clear the list and pass each element through read, which checks
 * the match fields, resolves audio filenames through MusicFolder.soundFor and parses volume,
 * category, stop_on_close and playback before adding a BookNarration. A missing file is replaced
 * by a starter template, and that load, unparseable JSON or a missing books array each leave the
 * list empty. find walks entries in insertion order, so the first matching entry wins.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_9302;

import org.slf4j.Logger;

/**
 * Loads and resolves optional long-form narration configured for books. The list is plain JSON in
 * the normal music directory.
 */
public final class BookNarrationList {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing only shapes the starter template written by writeTemplate; reading goes
     * through JsonParser, not this instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "books.json";

    /**
     * Rebuilt on every load; callers only ever get the immutable snapshot from entries().
     */
    private final List<BookNarration> entries = new ArrayList<>();

    public List<BookNarration> entries() {
        // List.copyOf returns an unmodifiable snapshot, so a later load does not change a list
        // already handed out.
        return List.copyOf(entries);
    }

    public void load(MusicFolder folder) {
        // Cleared before anything else, so a failed or partial load never leaves entries from the
        // previous load behind.
        entries.clear();
        Path file = folder.root().resolve(FILE_NAME);
        if (!Files.exists(file)) {
            // The template's books array is empty, so later loads also yield no entries until the
            // file is edited.
            writeTemplate(file);
            return;
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("[{}] {} is not valid JSON; book narration is disabled", BossMusic.MODID, FILE_NAME, exception);
            return;
        }

        // A missing key and a non-array value both yield null here and are handled the same way.
        JsonArray books = root.get("books") instanceof JsonArray array ? array : null;
        if (books == null) {
            LOGGER.warn("[{}] {} has no 'books' list", BossMusic.MODID, FILE_NAME);
            return;
        }
        // Each element is read on its own; a bad one is logged and skipped without stopping the
        // rest.
        for (JsonElement element : books) {
            read(element, folder);
        }
        LOGGER.info("[{}] {} book narration(s) ready", BossMusic.MODID, entries.size());
    }

    /**
     * Same per-entry parsing as load, but from already parsed objects, so no file is read and no
     * template is written.
     */
    public void loadConfiguration(MusicFolder folder, Iterable<JsonObject> configuredEntries) {
        entries.clear();
        for (JsonObject entry : configuredEntries) {
            read(entry, folder);
        }
        LOGGER.info("[{}] {} book narration(s) ready from Configuration", BossMusic.MODID, entries.size());
    }

    @Nullable
    public BookNarration find(class_9302 content, boolean filtered) {
        for (BookNarration entry : entries) {
            if (entry.matches(content, filtered)) return entry;
        }
        return null;
    }

    /**
     * Adds at most one entry. Any RuntimeException from a Gson accessor, such as a non-object
     * element or a JSON null where a string is read, is caught below and the element is skipped.
     */
    private void read(JsonElement element, MusicFolder folder) {
        try {
            JsonObject json = element.getAsJsonObject();
            String title = optionalString(json, "title");
            String author = optionalString(json, "author");
            String text = optionalString(json, "text_contains");
            // Blank values count as absent through optionalString, so an entry whose match fields
            // are all empty strings is rejected here.
            if (title == null && author == null && text == null) {
                LOGGER.warn("[{}] A book narration needs title, author and/or text_contains: {}", BossMusic.MODID, element);
                return;
            }

            List<BookNarration.Audio> audio = new ArrayList<>();
            // Filenames the folder cannot resolve are dropped one by one; the entry survives as
            // long as at least one remains.
            for (String file : strings(json, "audio")) {
                class_2960 sound = folder.soundFor(file);
                if (sound == null) {
                    LOGGER.warn("[{}] Book narration '{}' is not in {}; ignoring it", BossMusic.MODID, file, folder.musicDir());
                    continue;
                }
                audio.add(new BookNarration.Audio(file, sound));
            }
            if (audio.isEmpty()) {
                LOGGER.warn("[{}] Book narration has no playable audio: {}", BossMusic.MODID, element);
                return;
            }

            // Clamped to 0..1, e.g. 1.7 becomes 1.0 and -0.2 becomes 0.0; a missing or non-numeric
            // value gives 1.0.
            float volume = (float) Math.max(0.0, Math.min(1.0, number(json, "volume", 1.0)));
            class_3419 source = category(json, "category", class_3419.field_15246);
            // A missing stop_on_close key means true.
            boolean stopOnClose = !json.has("stop_on_close") || json.get("stop_on_close").getAsBoolean();
            // PlaybackSettings.read receives Mode.ONCE as the default mode for book entries.
            PlaybackSettings playback = PlaybackSettings.read(json, "playback", PlaybackSettings.Mode.ONCE, 30);
            entries.add(new BookNarration(title, author, text, audio, playback, volume, source, stopOnClose));
        } catch (RuntimeException exception) {
            LOGGER.warn("[{}] Skipping malformed book narration: {}", BossMusic.MODID, element);
        }
    }

    /**
     * Accepts a single string or an array, trims each value and drops empties; array duplicates
     * keep their first occurrence, e.g. ["a.ogg", " a.ogg ", ""] yields ["a.ogg"]. A missing or
     * null key gives an empty list.
     */
    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        if (!json.has(key) || json.get(key).isJsonNull()) return values;
        JsonElement element = json.get(key);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                String value = item.getAsString().trim();
                if (!value.isEmpty() && !values.contains(value)) values.add(value);
            }
        } else {
            String value = element.getAsString().trim();
            if (!value.isEmpty()) values.add(value);
        }
        return values;
    }

    @Nullable
    private static String optionalString(JsonObject json, String key) {
        // Missing, JSON null and blank-after-trim all map to null, so callers see either null or a
        // non-empty trimmed string.
        if (!json.has(key) || json.get(key).isJsonNull()) return null;
        String value = json.get(key).getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Returns fallback when the key is absent or its value cannot be read as a double, e.g. a
     * non-numeric string or JSON null.
     */
    static double number(JsonObject json, String key, double fallback) {
        try {
            return json.has(key) ? json.get(key).getAsDouble() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Compares each class_3419 constant's method_14840() string case-insensitively, so "Voice" and
     * "voice" pick the same one; an unknown name falls back silently, while a JSON null value
     * throws and makes read skip the entry.
     */
    private static class_3419 category(JsonObject json, String key, class_3419 fallback) {
        if (!json.has(key)) return fallback;
        String requested = json.get(key).getAsString();
        for (class_3419 source : class_3419.values()) {
            if (source.method_14840().equalsIgnoreCase(requested)) return source;
        }
        return fallback;
    }

    /**
     * load only reads the books key, so _help and _example are inert text until an example is
     * copied into books.
     */
    private static void writeTemplate(Path file) {
        JsonObject root = new JsonObject();
        JsonArray help = new JsonArray();
        help.add("Narration starts when a matching signed/written book is opened, including books on lecterns.");
        help.add("Match with title, author and/or text_contains. Supplied match fields must all match.");
        help.add("audio accepts one .ogg filename or a list; one is selected randomly each time the book is opened.");
        help.add("playback_mode accepts loop, once or interval; playback_interval_seconds is the pause after the file ends.");
        help.add("Files go in the same music folder used by boss tracks. Run /bossmusic reload after editing.");
        root.add("_help", help);
        JsonObject example = new JsonObject();
        example.addProperty("title", "The Fall of the Kingdom");
        example.addProperty("author", "Royal Archivist");
        example.addProperty("audio", "kingdom_narration.ogg");
        example.addProperty("playback_mode", "once");
        example.addProperty("category", "voice");
        example.addProperty("stop_on_close", true);
        root.add("_example", example);
        root.add("books", new JsonArray());
        // A write failure is only logged; the caller returns either way with the list empty.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            LOGGER.info("[{}] Wrote a starter {} to {}", BossMusic.MODID, FILE_NAME, file);
        } catch (IOException exception) {
            LOGGER.error("[{}] Could not write {}", BossMusic.MODID, file, exception);
        }
    }
}
