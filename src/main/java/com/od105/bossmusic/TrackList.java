/*
 * Builds the boss tracks, keyed by entity type, either from tracks.json in the music folder or
 * from JSON objects supplied by the Configuration library. Both paths clear the map first and then
 * hand each element to read, which resolves audio names through MusicFolder.soundFor, drops names
 * that are not found, builds the phases, and reads modes, volumes, categories and fades with the
 * shared helpers of the book and structure loaders. A bad entry is logged and skipped without
 * stopping the others. When the file is missing, a commented template is written instead and no
 * tracks load.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.BookNarrationList.number;
import static com.od105.bossmusic.StructureTrackList.bounded;
import static com.od105.bossmusic.StructureTrackList.category;
import static com.od105.bossmusic.StructureTrackList.integer;
import static com.od105.bossmusic.StructureTrackList.strings;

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

import javax.annotation.Nullable;

import net.minecraft.class_2960;

import org.slf4j.Logger;

/** Loads the boss tracks from {@code tracks.json}, creating a template when it is absent. */
public final class TrackList {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing only matters for the template written below.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "tracks.json";

    /**
     * LinkedHashMap keeps file order; replacing a duplicate entity keeps the first entry's
     * position but stores the later track.
     */
    private final Map<class_2960, Track> entries = new LinkedHashMap<>();

    /**
     * The live map keyed by entity type id; the manager looks tracks up in it every tick.
     */
    public Map<class_2960, Track> byEntity() { return entries; }

    public boolean isEmpty() { return entries.isEmpty(); }

    /**
     * Reloading clears all entries first. If the file is missing, a template is written and no
     * tracks are loaded. If parsing fails, no tracks are loaded.
     */
    public void load(MusicFolder folder) {
        // Cleared before anything can fail, so a bad or missing file leaves no tracks rather than
        // the previous load's tracks.
        entries.clear();
        Path file = folder.root().resolve(FILE_NAME);
        // The template is only written when no file exists, so an existing file is never
        // overwritten.
        if (!Files.exists(file)) {
            writeTemplate(file);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // A root that is not an object or a "tracks" value that is not an array throws and is
            // caught below; a missing "tracks" key gives null instead.
            JsonArray array = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("tracks");
            if (array == null) {
                LOGGER.warn("[{}] {} has no 'tracks' list", BossMusic.MODID, FILE_NAME);
                return;
            }
            // read catches its own errors, so this loop always reaches the last element.
            for (JsonElement element : array) read(element, folder);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[{}] {} is not valid JSON", BossMusic.MODID, FILE_NAME, e);
        }
        // Reached after a parse error as well, so the log always reports how many tracks are
        // ready.
        LOGGER.info("[{}] {} boss track(s) ready", BossMusic.MODID, entries.size());
    }

    /**
     * The configured path writes no template and reads no file; each object goes through the same
     * read rules as a file entry.
     */
    public void loadConfiguration(MusicFolder folder, Iterable<JsonObject> configured) {
        entries.clear();
        for (JsonObject entry : configured) read(entry, folder);
        LOGGER.info("[{}] {} boss track(s) ready from Configuration", BossMusic.MODID, entries.size());
    }

    /**
     * Each entry is read on its own, so one malformed entry is logged and skipped while the others
     * still load. A later entry with the same entity id replaces an earlier one.
     */
    private void read(JsonElement element, MusicFolder folder) {
        try {
            JsonObject json = element.getAsJsonObject();
            // A missing or non-string "entity" throws and skips the entry.
            class_2960 id = class_2960.method_12829(json.get("entity").getAsString());
            // A null result from the parse counts as an invalid entity id and is thrown so the
            // catch below skips the entry.
            if (id == null) throw new IllegalArgumentException("invalid entity id");

            // Music must resolve to at least one file; for example, music ["a.ogg"] with a.ogg
            // absent from the folder drops the whole entry with a warning.
            List<Track.AudioFile> music = resolve(strings(json, "music"), folder, id);
            if (music.isEmpty()) {
                LOGGER.warn("[{}] Boss track {} has no playable music", BossMusic.MODID, id);
                return;
            }
            // Voice may resolve to nothing; the track then has no voice.
            List<Track.AudioFile> voice = resolve(strings(json, "voice"), folder, id);
            List<Track.Phase> phases = new ArrayList<>();
            if (json.has("phases")) {
                // A "phases" value that is not an array, or an item that is not an object, throws
                // and skips the entry; a phase without music only drops that phase.
                for (JsonElement item : json.getAsJsonArray("phases")) {
                    Track.Phase phase = phase(item.getAsJsonObject(), folder, id);
                    if (phase != null) phases.add(phase);
                }
            }

            // The first file of each list stands for the track until selectForPhase picks one.
            Track.AudioFile firstVoice = voice.isEmpty() ? null : voice.getFirst();
            // The first music file, and the first voice file or null when there is none, fill the
            // single-file fields; the full lists are passed as well.
            Track track = new Track(id, music.getFirst().file(), music.getFirst().sound(), music,
                    firstVoice == null ? null : firstVoice.file(), firstVoice == null ? null : firstVoice.sound(),
                    voice, phases,
                    PlaybackSettings.read(json, "music", PlaybackSettings.Mode.LOOP, 30),
                    PlaybackSettings.read(json, "voice", PlaybackSettings.Mode.ONCE, 30),
                    bounded(json, "voice_volume", Track.DEFAULT_VOICE_VOLUME),
                    category(json, "voice_category", Track.DEFAULT_VOICE_SOURCE),
                    number(json, "radius", Track.DEFAULT_RADIUS),
                    bounded(json, "volume", Track.DEFAULT_VOLUME), category(json, "category", Track.DEFAULT_SOURCE),
                    integer(json, "fade_in", Track.DEFAULT_FADE_IN), integer(json, "fade_out", Track.DEFAULT_FADE_OUT),
                    json.has("require_line_of_sight") && json.get("require_line_of_sight").getAsBoolean(),
                    !json.has("mute_other_music") || json.get("mute_other_music").getAsBoolean());
            // Reached only when every field read without error, so a malformed field never leaves
            // a half-built track in the map.
            entries.put(id, track);
        } catch (RuntimeException ignored) {
            // The raw element is logged so the bad entry can be found in the file.
            LOGGER.warn("[{}] Skipping malformed boss track entry: {}", BossMusic.MODID, element);
        }
    }

    /**
     * A phase whose music files are all missing is skipped with a warning, since a phase must
     * always have music. A missing health_below gives NaN (no health condition), and "when" is
     * read in the shape /bossmusic debug scan copies; a malformed phase makes the whole entry be
     * skipped.
     */
    @Nullable
    private static Track.Phase phase(JsonObject json, MusicFolder folder, class_2960 id) {
        // Phase music is resolved like the track's; when nothing remains the phase is dropped and
        // the track keeps its other phases.
        List<Track.AudioFile> music = resolve(strings(json, "music"), folder, id);
        if (music.isEmpty()) {
            LOGGER.warn("[{}] Skipping a phase of {} without playable music: {}", BossMusic.MODID, id, json);
            return null;
        }
        Track.SyncedDataCondition when = null;
        if (json.has("when")) {
            JsonObject source = json.getAsJsonObject("when");
            // data_id must be an integer and equals a string, read with getAsString so a number is
            // accepted too; a missing key throws, and the whole entry is skipped.
            when = new Track.SyncedDataCondition(source.get("data_id").getAsInt(),
                    source.has("type") ? source.get("type").getAsString() : null, source.get("equals").getAsString());
        }
        // A phase with only a "when" has no health limit; for example,
        // {"when":{...},"music":"rage.ogg"} gives NaN here.
        double healthBelow = json.has("health_below") ? json.get("health_below").getAsDouble() : Double.NaN;
        return new Track.Phase(healthBelow, when, music, resolve(strings(json, "voice"), folder, id));
    }

    /**
     * Keeps the input order and drops unknown names: ["a.ogg", "missing.ogg"] gives one AudioFile
     * for a.ogg.
     */
    private static List<Track.AudioFile> resolve(List<String> files, MusicFolder folder, class_2960 id) {
        List<Track.AudioFile> result = new ArrayList<>();
        for (String raw : files) {
            // A null sound means the name is not in the music folder; the name is warned about and
            // skipped.
            class_2960 sound = folder.soundFor(raw);
            if (sound == null) {
                LOGGER.warn("[{}] Boss audio '{}' is not in {}; ignoring it for {}",
                        BossMusic.MODID, raw, folder.musicDir(), id);
                continue;
            }
            result.add(new Track.AudioFile(raw, sound));
        }
        return result;
    }

    /**
     * Keys starting with an underscore are ignored by the loader. Only "tracks" is read, and it
     * starts out empty.
     */
    private static void writeTemplate(Path file) {
        // load reads only "tracks", so the underscore keys _help and _example are there for people
        // editing the file.
        JsonObject root = new JsonObject();
        JsonArray help = new JsonArray();
        help.add("Each track plays while a living entity of the given type is within radius blocks (default 48).");
        help.add("music and voice each accept one .ogg or a list; one is picked randomly per encounter. voice is an optional intro.");
        help.add("music_mode / voice_mode: loop, once or interval; *_interval_seconds controls the pause after a file ends.");
        help.add("volume, voice_volume: 0..1. category, voice_category: a sound category such as music, record or voice.");
        help.add("fade_in / fade_out are in ticks. require_line_of_sight and mute_other_music are true or false.");
        help.add("phases switch music when health_below (a fraction of max health, e.g. 0.5) and/or when {data_id, type, equals} match; the last matching phase wins. /bossmusic debug scan copies a 'when'.");
        help.add("Files go in the music folder. Run /bossmusic reload after editing.");
        root.add("_help", help);
        JsonObject example = new JsonObject();
        example.addProperty("entity", "minecraft:wither");
        example.addProperty("music", "wither_theme.ogg");
        example.addProperty("voice", "wither_intro.ogg");
        example.addProperty("music_mode", "loop");
        example.addProperty("voice_mode", "once");
        example.addProperty("radius", 64);
        JsonObject phase = new JsonObject();
        phase.addProperty("health_below", 0.5);
        phase.addProperty("music", "wither_phase2.ogg");
        JsonArray phases = new JsonArray();
        phases.add(phase);
        example.add("phases", phases);
        root.add("_example", example);
        // An empty list, so the example is not loaded until it is copied into "tracks".
        root.add("tracks", new JsonArray());
        // A failed write is only logged; load then returns with no tracks, as it does after a
        // successful write.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) { GSON.toJson(root, writer); }
        catch (IOException e) { LOGGER.error("[{}] Could not write {}", BossMusic.MODID, file, e); }
    }
}
