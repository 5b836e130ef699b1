/*
 * Builds the map of StructureTrack keyed by structure id, either from structures.json in the music
 * folder or from JSON objects passed in. Each load clears the map first, so it holds only the
 * latest result. Every entry is parsed on its own by read, and a malformed entry or one without
 * any playable file is logged and skipped. When the file is absent a template is written and the
 * map stays empty.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3419;

import org.slf4j.Logger;

/** Loads {@code structures.json}, creating a template when it is absent. */
public final class StructureTrackList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "structures.json";

    /**
     * Insertion-ordered, so ids() lists structures in file order; a repeated id replaces the
     * earlier track but keeps its first position.
     */
    private final Map<class_2960, StructureTrack> entries = new LinkedHashMap<>();

    public Map<class_2960, StructureTrack> entries() { return entries; }

    public List<class_2960> ids() { return List.copyOf(entries.keySet()); }

    public void load(MusicFolder folder) {
        entries.clear();
        Path file = folder.root().resolve(FILE_NAME);
        // A missing file gets a template with an empty list, so nothing is loaded until the next
        // call.
        if (!Files.exists(file)) {
            writeTemplate(file);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A root that is not an object throws here and is reported by the catch below as
            // invalid JSON.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("structures");
            if (array == null) {
                LOGGER.warn("[{}] {} has no 'structures' list", BossMusic.MODID, FILE_NAME);
                return;
            }
            // read catches its own errors, so one bad entry does not stop the rest.
            for (JsonElement element : array) read(element, folder);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[{}] {} is not valid JSON", BossMusic.MODID, FILE_NAME, e);
        }
        LOGGER.info("[{}] {} structure track(s) ready", BossMusic.MODID, entries.size());
    }

    /**
     * Same per-entry parsing as load, for entries that arrive already parsed instead of from the
     * file.
     */
    public void loadConfiguration(MusicFolder folder, Iterable<JsonObject> configured) {
        entries.clear();
        for (JsonObject entry : configured) read(entry, folder);
        LOGGER.info("[{}] {} structure track(s) ready from Configuration", BossMusic.MODID, entries.size());
    }

    private void read(JsonElement element, MusicFolder folder) {
        try {
            JsonObject json = element.getAsJsonObject();
            // A missing structure key makes get return null and throws, and a null from
            // method_12829 is turned into an exception; both end in the catch that skips the
            // entry.
            class_2960 id = class_2960.method_12829(json.get("structure").getAsString());
            if (id == null) throw new IllegalArgumentException("invalid structure id");

            List<StructureTrack.Audio> music = resolve(strings(json, "music"), folder, id);
            List<String> narrationFiles = strings(json, "narration");
            // voice is read only when narration is absent or yields no names.
            if (narrationFiles.isEmpty()) narrationFiles = strings(json, "voice");
            List<StructureTrack.Audio> narration = resolve(narrationFiles, folder, id);
            // Entries are dropped when every listed file failed to resolve, not only when none
            // were listed.
            if (music.isEmpty() && narration.isEmpty()) {
                LOGGER.warn("[{}] Structure {} has neither playable music nor narration", BossMusic.MODID, id);
                return;
            }

            // Defaults are music LOOP and narration ONCE, both passing 30 to
            // PlaybackSettings.read, volumes 1, fade in 40 and fade out 60. mute_other_music is
            // true unless present, and a non-boolean value skips the whole entry.
            StructureTrack track = new StructureTrack(id, music, narration,
                    PlaybackSettings.read(json, "music", PlaybackSettings.Mode.LOOP, 30),
                    PlaybackSettings.read(json, "narration", PlaybackSettings.Mode.ONCE, 30),
                    bounded(json, "volume", 1f), category(json, "category", class_3419.field_15253),
                    bounded(json, "narration_volume", 1f), category(json, "narration_category", class_3419.field_15246),
                    integer(json, "fade_in", 40), integer(json, "fade_out", 60),
                    !json.has("mute_other_music") || json.get("mute_other_music").getAsBoolean());
            entries.put(id, track);
        } catch (RuntimeException ignored) {
            LOGGER.warn("[{}] Skipping malformed structure entry: {}", BossMusic.MODID, element);
        }
    }

    private static List<StructureTrack.Audio> resolve(List<String> files, MusicFolder folder, class_2960 id) {
        List<StructureTrack.Audio> result = new ArrayList<>();
        // Unresolved names are warned about and left out; the rest keep their listed order.
        for (String raw : files) {
            class_2960 sound = folder.soundFor(raw);
            if (sound == null) {
                LOGGER.warn("[{}] Structure audio '{}' is not in {}; ignoring it for {}",
                        BossMusic.MODID, raw, folder.musicDir(), id);
                continue;
            }
            result.add(new StructureTrack.Audio(raw, sound));
        }
        return result;
    }

    /**
     * Accepts one string or an array; a missing or null key gives an empty list, and an item
     * getAsString rejects throws, which skips the entry. Example: ["a.ogg", " a.ogg ", ""] yields
     * ["a.ogg"].
     */
    static List<String> strings(JsonObject json, String name) {
        List<String> result = new ArrayList<>();
        if (!json.has(name) || json.get(name).isJsonNull()) return result;
        JsonElement element = json.get(name);
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) add(result, item.getAsString());
        } else {
            add(result, element.getAsString());
        }
        return result;
    }

    private static void add(List<String> values, String raw) {
        String value = raw.trim();
        if (!value.isEmpty() && !values.contains(value)) values.add(value);
    }

    static float bounded(JsonObject json, String name, float fallback) {
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0; a value that is not a number
        // returns the fallback.
        try { return (float) Math.max(0.0, Math.min(1.0, json.has(name) ? json.get(name).getAsDouble() : fallback)); }
        catch (RuntimeException ignored) { return fallback; }
    }

    static int integer(JsonObject json, String name, int fallback) {
        // Negative values become 0; a value that cannot be read as an int returns the fallback.
        try { return Math.max(0, json.has(name) ? json.get(name).getAsInt() : fallback); }
        catch (RuntimeException ignored) { return fallback; }
    }

    static class_3419 category(JsonObject json, String name, class_3419 fallback) {
        if (!json.has(name)) return fallback;
        // Matched against each category's method_14840 name ignoring case, and an unknown name
        // falls back; an array or object value throws out of here and skips the entry.
        String value = json.get(name).getAsString();
        for (class_3419 source : class_3419.values()) {
            if (source.method_14840().equalsIgnoreCase(value)) return source;
        }
        return fallback;
    }

    /**
     * The _help and _example keys are never read by load, which looks only at structures.
     */
    private static void writeTemplate(Path file) {
        JsonObject root = new JsonObject();
        JsonArray help = new JsonArray();
        help.add("Exact structure detection requires this mod on the server too. Client-only boss and book audio still works without it.");
        help.add("structure is a registry id such as minecraft:ancient_city. music and narration each accept one .ogg or a list.");
        help.add("Audio starts when the player enters the structure bounding box and music fades when leaving.");
        help.add("music_mode / narration_mode: loop, once or interval; *_interval_seconds controls the pause after a file ends.");
        root.add("_help", help);
        JsonObject example = new JsonObject();
        example.addProperty("structure", "minecraft:ancient_city");
        example.addProperty("music", "ancient_city.ogg");
        example.addProperty("narration", "ancient_city_intro.ogg");
        example.addProperty("music_mode", "loop");
        example.addProperty("narration_mode", "once");
        root.add("_example", example);
        root.add("structures", new JsonArray());
        // A failed write is only logged, and load still returns with an empty map.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) { GSON.toJson(root, writer); }
        catch (IOException e) { LOGGER.error("[{}] Could not write {}", BossMusic.MODID, file, e); }
    }
}
