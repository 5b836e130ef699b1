/*
 * Turns loaded Track, BookNarration and StructureTrack values into entries with public, JSON-named
 * fields, holds them in three mutable lists, and turns each entry back into JSON that the list
 * loaders read. seed must run first, because each instance's list fields copy the static seeded
 * lists when the object is created, and seeding later leaves existing instances unchanged. Each
 * entry's constructor flattens a loaded value back to file names, mode ids, whole seconds and
 * category names. fingerprint serializes the whole object, so the enabled flags and every other
 * field take part in the comparison.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_3419;

/**
 * The config object of the Configuration library: the boss, book and structure entries. An
 * entry's field names are the JSON keys its list reads, so toJson is the entry as JSON without
 * "enabled", and a configured entry passes the same rules as one from tracks.json, books.json or
 * structures.json.
 */
public final class BossMusicConfiguration {
   /**
    * Plain Gson with no pretty printing, used both to hash the whole object and to build each
    * entry's JSON tree from its public fields.
    */
   private static final Gson GSON = new Gson();
   /**
    * Empty until seed runs, so an object created earlier starts with no tracks; stream toList
    * gives lists that cannot be changed, which is why each instance copies them.
    */
   private static List<BossEntry> seededTracks = List.of();
   private static List<BookEntry> seededBooks = List.of();
   private static List<StructureEntry> seededStructures = List.of();
   /**
    * A fresh ArrayList per instance, so edits to one object's list never reach the seeded list or
    * another object.
    */
   public List<BossEntry> tracks = new ArrayList<>(seededTracks);
   public List<BookEntry> books = new ArrayList<>(seededBooks);
   public List<StructureEntry> structures = new ArrayList<>(seededStructures);

   // Must run before the library creates the object, so its defaults mirror the lists as loaded.
   public static void seed(Collection<Track> tracks, Collection<BookNarration> books, Collection<StructureTrack> structures) {
      // Each loaded value is rebuilt through the package-private constructor below, so the entry's
      // defaults are overwritten by what was actually loaded.
      seededTracks = tracks.stream().map(BossEntry::new).toList();
      seededBooks = books.stream().map(BookEntry::new).toList();
      seededStructures = structures.stream().map(StructureEntry::new).toList();
   }

   /**
    * Returns the live list, so a caller's changes go straight into this configuration.
    */
   public List<BossEntry> entries() {
      return tracks;
   }

   public List<BookEntry> bookEntries() {
      return books;
   }

   public List<StructureEntry> structureEntries() {
      return structures;
   }

   // Taken over the whole object as JSON, so a change to any value changes it.
   public int fingerprint() {
      // Serializes every list, entry and enabled flag and hashes the text, so two objects holding
      // the same values give the same number.
      return GSON.toJson(this).hashCode();
   }

   private static JsonObject json(Object entry) {
      // Gson writes each public field under its own name, which is why the fields use the
      // snake_case keys of the JSON files; enabled is then removed because the loaders have no
      // such key.
      JsonObject json = GSON.toJsonTree(entry).getAsJsonObject();
      json.remove("enabled");
      return json;
   }

   private static List<String> files(List<Track.AudioFile> files) {
      // Keeps only the file names and drops the resolved sounds, since the loader resolves the
      // names again through the music folder.
      return files.stream().map(Track.AudioFile::file).toList();
   }

   /**
    * The field defaults match the Track constants and the modes and intervals the loader falls
    * back to, so a new entry passes the same rules as an empty object in tracks.json.
    */
   public static final class BossEntry {
      public boolean enabled = true;
      public String entity = "";
      public List<String> music = new ArrayList<>();
      public List<String> voice = new ArrayList<>();
      public String music_mode = "loop";
      public int music_interval_seconds = 30;
      public String voice_mode = "once";
      public int voice_interval_seconds = 30;
      public float volume = Track.DEFAULT_VOLUME;
      public String category = Track.DEFAULT_SOURCE.method_14840();
      public float voice_volume = Track.DEFAULT_VOICE_VOLUME;
      public String voice_category = Track.DEFAULT_VOICE_SOURCE.method_14840();
      public double radius = Track.DEFAULT_RADIUS;
      public int fade_in = Track.DEFAULT_FADE_IN;
      public int fade_out = Track.DEFAULT_FADE_OUT;
      public boolean require_line_of_sight;
      public boolean mute_other_music = true;
      // Each phase is kept in the JSON shape tracks.json uses.
      public List<JsonObject> phases = new ArrayList<>();

      public BossEntry() {
      }

      /**
       * Rebuilds the entry from a loaded Track so the configuration starts out equal to what
       * tracks.json produced.
       */
      BossEntry(Track track) {
         entity = track.entity().toString();
         music = files(track.musicOptions());
         voice = files(track.voiceOptions());
         music_mode = track.musicPlayback().mode().id();
         // Ticks become whole seconds by integer division, and the loader multiplies by 20 again:
         // 600 ticks gives 30 seconds and then 600 ticks back.
         music_interval_seconds = track.musicPlayback().intervalTicks() / 20;
         voice_mode = track.voicePlayback().mode().id();
         voice_interval_seconds = track.voicePlayback().intervalTicks() / 20;
         volume = track.volume();
         category = track.source().method_14840();
         voice_volume = track.voiceVolume();
         voice_category = track.voiceSource().method_14840();
         radius = track.radius();
         fade_in = track.fadeIn();
         fade_out = track.fadeOut();
         require_line_of_sight = track.requireLineOfSight();
         mute_other_music = track.muteOtherMusic();
         // Each phase is written in the shape TrackList.phase reads: health_below only when set,
         // then an optional "when" object, then the music and voice names.
         for (Track.Phase phase : track.phases()) {
            JsonObject json = new JsonObject();
            // NaN means the phase has no health condition, so the key is left out and the loader
            // yields NaN again.
            if (!Double.isNaN(phase.healthBelow())) json.addProperty("health_below", phase.healthBelow());
            if (phase.when() != null) {
               JsonObject when = new JsonObject();
               when.addProperty("data_id", phase.when().dataId());
               // type is optional in the loader, so it is only written when present.
               if (phase.when().type() != null) when.addProperty("type", phase.when().type());
               when.addProperty("equals", phase.when().equals());
               json.add("when", when);
            }
            json.add("music", GSON.toJsonTree(files(phase.musicOptions())));
            json.add("voice", GSON.toJsonTree(files(phase.voiceOptions())));
            phases.add(json);
         }
      }

      /**
       * The loader skips a boss entry whose music resolves to nothing, so an entry without music
       * can be recognised before it is sent.
       */
      public boolean hasMusic() {
         return !music.isEmpty();
      }

      public JsonObject toJson() {
         return json(this);
      }
   }

   public static final class BookEntry {
      public boolean enabled = true;
      public String title = "";
      public String author = "";
      public String text_contains = "";
      public List<String> audio = new ArrayList<>();
      public String playback_mode = "once";
      public int playback_interval_seconds = 30;
      public float volume = 1.0F;
      public String category = class_3419.field_15246.method_14840();
      public boolean stop_on_close = true;

      public BookEntry() {
      }

      BookEntry(BookNarration book) {
         // Null title, author and text become empty strings, so hasMatcher never calls isBlank on
         // null.
         title = Objects.requireNonNullElse(book.title(), "");
         author = Objects.requireNonNullElse(book.author(), "");
         text_contains = Objects.requireNonNullElse(book.textContains(), "");
         audio = book.audio().stream().map(BookNarration.Audio::file).toList();
         playback_mode = book.playback().mode().id();
         // Converted like the boss intervals: 20 ticks per second, rounded down.
         playback_interval_seconds = book.playback().intervalTicks() / 20;
         volume = book.volume();
         category = book.source().method_14840();
         stop_on_close = book.stopOnClose();
      }

      public boolean hasAudio() {
         return !audio.isEmpty();
      }

      // A blank field is not used for matching, so at least one must be filled in.
      public boolean hasMatcher() {
         // For example, title "The Fall" with a blank author and text still matches, while three
         // blank fields give false.
         return !title.isBlank() || !author.isBlank() || !text_contains.isBlank();
      }

      public JsonObject toJson() {
         return json(this);
      }
   }

   public static final class StructureEntry {
      public boolean enabled = true;
      public String structure = "";
      public List<String> music = new ArrayList<>();
      public List<String> narration = new ArrayList<>();
      public String music_mode = "loop";
      public int music_interval_seconds = 30;
      public String narration_mode = "once";
      public int narration_interval_seconds = 30;
      public float volume = 1.0F;
      public String category = class_3419.field_15253.method_14840();
      public float narration_volume = 1.0F;
      public String narration_category = class_3419.field_15246.method_14840();
      public int fade_in = 40;
      public int fade_out = 60;
      public boolean mute_other_music = true;

      public StructureEntry() {
      }

      /**
       * Mirrors a loaded StructureTrack so its defaults are replaced by the loaded values, as for
       * boss entries.
       */
      StructureEntry(StructureTrack track) {
         structure = track.structure().toString();
         music = track.music().stream().map(StructureTrack.Audio::file).toList();
         narration = track.narration().stream().map(StructureTrack.Audio::file).toList();
         music_mode = track.musicPlayback().mode().id();
         music_interval_seconds = track.musicPlayback().intervalTicks() / 20;
         narration_mode = track.narrationPlayback().mode().id();
         narration_interval_seconds = track.narrationPlayback().intervalTicks() / 20;
         volume = track.volume();
         category = track.source().method_14840();
         narration_volume = track.narrationVolume();
         narration_category = track.narrationSource().method_14840();
         fade_in = track.fadeIn();
         fade_out = track.fadeOut();
         mute_other_music = track.muteOtherMusic();
      }

      public boolean hasAudio() {
         // Unlike a boss entry, a structure entry counts as audible with narration alone and no
         // music.
         return !music.isEmpty() || !narration.isEmpty();
      }

      public JsonObject toJson() {
         return json(this);
      }
   }
}
