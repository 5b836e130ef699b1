/*
 * Holds an editable audio-pack draft whose numeric settings are kept as the raw text typed into
 * editor fields, and converts it to and from a pack JSON file. load parses a file into a draft,
 * using a fallback for every missing or mistyped key. validate only collects readable problems.
 * toJson parses the text fields back to numbers, using defaults for text that does not parse, and
 * save writes that JSON into the packs directory. The file path is shared state: load sets it, and
 * save picks a new name only while it is still null, so later saves overwrite the same file.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3419;

public final class StudioPackDraft {
   /**
    * One pretty-printing instance shared by every save, so saved packs are indented over several
    * lines.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

   /**
    * Null for a new draft until its first save; after load or save, every later save writes to
    * this path.
    */
   @Nullable
   private Path file;
   public String packId = "my_audio_pack";
   public String packName = "My Audio Pack";
   public String author = "";
   /**
    * Placeholder shown only in a new draft; load uses an empty string when the file has no
    * license.
    */
   public String license = "Set the audio license";
   /**
    * A new draft starts disabled, while load treats a missing enabled flag as true.
    */
   public boolean enabled = false;
   /**
    * Public and mutable so the editor can add or remove rules directly; the constructor and load
    * both leave at least one rule, and validate reports the list once it is emptied.
    */
   public final List<Rule> rules = new ArrayList<>();

   public StudioPackDraft() {
      this.rules.add(new Rule());
   }

   /**
    * An I/O failure throws IOException; malformed JSON raises Gson's unchecked parse exception,
    * and a top level that is not an object makes getAsJsonObject throw.
    */
   public static StudioPackDraft load(Path path) throws IOException {
      JsonObject root;
      try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
         root = JsonParser.parseReader(reader).getAsJsonObject();
      }

      StudioPackDraft draft = new StudioPackDraft();
      // Drops the constructor's placeholder rule so that only rules from the file remain.
      draft.rules.clear();
      draft.file = path;
      // A missing or non-object pack section becomes an empty object, so each key below takes its
      // fallback.
      JsonObject pack = object(root, "pack");
      // Without an id, the file name minus its last extension is used, e.g. studio_boss.json gives
      // studio_boss.
      draft.packId = string(pack, "id", strip(path.getFileName().toString()));
      draft.packName = string(pack, "name", draft.packId);
      draft.author = string(pack, "author", "");
      draft.license = string(pack, "license", "");
      draft.enabled = bool(pack, "enabled", true);

      JsonArray rules = array(root, "rules");
      if (rules != null) {
         // Entries that are not objects are skipped without a message.
         for (JsonElement element : rules) {
            if (element.isJsonObject()) {
               draft.rules.add(Rule.read(element.getAsJsonObject()));
            }
         }
      }

      // A file with no usable rules still gives the editor one default rule to show.
      if (draft.rules.isEmpty()) {
         draft.rules.add(new Rule());
      }

      return draft;
   }

   @Nullable
   public Path file() {
      return this.file;
   }

   public Path save(MusicFolder folder) throws IOException {
      // Saves always go to the packs folder under the music root, which is created if needed.
      Path directory = folder.root().resolve("packs").toAbsolutePath().normalize();
      Files.createDirectories(directory);
      // For packId "Boss Pack", sanitize gives boss_pack, so studio_boss_pack.json is tried first,
      // then studio_boss_pack_2.json, _3 and so on until a name is free.
      if (this.file == null) {
         String base = "studio_" + sanitize(this.packId);
         Path candidate = directory.resolve(base + ".json");
         int suffix = 2;

         while (Files.exists(candidate)) {
            candidate = directory.resolve(base + "_" + suffix++ + ".json");
         }

         this.file = candidate;
      }

      Path target = this.file.toAbsolutePath().normalize();
      // The check runs on normalized absolute paths and compares whole path components, so a file
      // that load took from outside the packs directory, or one reached through .. segments, is
      // refused.
      if (!target.startsWith(directory)) {
         throw new IOException("Studio file escaped the packs directory");
      } else {
         // The JSON goes to a sibling name.tmp first, so a failed write leaves the target as it
         // was; a trailing line separator ends the file.
         Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
         Files.writeString(temporary, GSON.toJson(this.toJson()) + System.lineSeparator(), StandardCharsets.UTF_8);

         // Prefer an atomic replace; fall back to a plain replace where the file system can't do it.
         try {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
         } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
         }

         return target;
      }
   }

   /**
    * Returns an empty list when nothing is wrong. Pack-level messages come first, then each rule's
    * messages in list order, numbered from 1.
    */
   public List<String> validate(MusicFolder folder) {
      List<String> issues = new ArrayList<>();
      // The id is checked untrimmed, so leading or trailing spaces fail here even though toJson
      // trims them.
      if (!this.packId.matches("[a-z0-9_.-]+")) {
         issues.add("Pack ID must use lowercase letters, numbers, _, . or -");
      }

      if (this.rules.isEmpty()) {
         issues.add("The pack needs at least one rule");
      }

      for (int index = 0; index < this.rules.size(); index++) {
         this.rules.get(index).validate(folder, index + 1, issues);
      }

      return issues;
   }

   /**
    * Rule numbers that do not parse are replaced by their defaults here rather than rejected;
    * validate is where such text is reported.
    */
   public JsonObject toJson() {
      JsonObject root = new JsonObject();
      // The schema path is relative to the saved file, one level above the packs directory.
      root.addProperty("$schema", "../bossmusic-pack.schema.json");
      JsonObject packJson = new JsonObject();
      packJson.addProperty("id", this.packId.trim());
      packJson.addProperty("name", this.packName.trim());
      packJson.addProperty("author", this.author.trim());
      // Version and description are fixed on every save, and load reads neither back.
      packJson.addProperty("version", "1.0.0");
      packJson.addProperty("description", "Created with Boss Music Audio Studio");
      packJson.addProperty("license", this.license.trim());
      packJson.addProperty("enabled", this.enabled);
      root.add("pack", packJson);
      JsonArray rulesJson = new JsonArray();
      this.rules.forEach(rule -> rulesJson.add(rule.toJson()));
      root.add("rules", rulesJson);
      return root;
   }

   /**
    * Lowercases the text and turns each run of disallowed characters into one underscore, e.g.
    * "Boss Pack!" becomes boss_pack_; an empty id gives audio_pack.
    */
   private static String sanitize(String value) {
      String result = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]+", "_");
      return result.isBlank() ? "audio_pack" : result;
   }

   /**
    * Removes only the last extension: pack.v2.json gives pack.v2, and a name without a dot is
    * returned whole.
    */
   private static String strip(String name) {
      int dot = name.lastIndexOf('.');
      return dot < 0 ? name : name.substring(0, dot);
   }

   private static JsonObject object(JsonObject parent, String name) {
      // Never returns null, unlike array, so callers can read keys from the result directly.
      return parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : new JsonObject();
   }

   @Nullable
   private static JsonArray array(JsonObject parent, String name) {
      // Null both when the key is absent and when it holds something other than an array, so
      // callers must check.
      return parent.has(name) && parent.get(name).isJsonArray() ? parent.getAsJsonArray(name) : null;
   }

   /**
    * The fallback is used when the key is absent and also when getAsString throws, as it does for
    * an explicit JSON null, an object or most arrays.
    */
   private static String string(JsonObject json, String key, String fallback) {
      try {
         return json.has(key) ? json.get(key).getAsString() : fallback;
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   private static int integer(JsonObject json, String key, int fallback) {
      try {
         // A quoted number such as "12" is accepted as well; text that is not a number falls back.
         return json.has(key) ? json.get(key).getAsInt() : fallback;
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   private static double number(JsonObject json, String key, double fallback) {
      try {
         return json.has(key) ? json.get(key).getAsDouble() : fallback;
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   private static boolean bool(JsonObject json, String key, boolean fallback) {
      try {
         return json.has(key) ? json.get(key).getAsBoolean() : fallback;
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   /**
    * Leaves the key out when no names remain, writes a plain string for one name and an array for
    * several, e.g. "a.ogg, b.ogg" gives ["a.ogg","b.ogg"].
    */
   private static void addFiles(JsonObject object, String key, String value) {
      List<String> files = splitFiles(value);
      if (!files.isEmpty()) {
         if (files.size() == 1) {
            object.addProperty(key, files.getFirst());
         } else {
            JsonArray array = new JsonArray();
            files.forEach(array::add);
            object.add(key, array);
         }
      }
   }

   /**
    * Splits on commas, trims each part, drops empty parts and repeats while keeping first-seen
    * order: " a.ogg,,b.ogg, a.ogg" gives [a.ogg, b.ogg]. Both branches return unmodifiable lists.
    */
   private static List<String> splitFiles(String value) {
      if (value != null && !value.isBlank()) {
         return Arrays.stream(value.split(","))
            .map(String::trim)
            .filter(part -> !part.isBlank())
            .distinct()
            .toList();
      } else {
         return List.of();
      }
   }

   /**
    * Reverses addFiles: a string is returned as is, and an array's entries are joined with ", ".
    * For an object, its files key is read recursively, or file when files is absent. Absent or
    * null gives "". An entry that getAsString cannot read throws out of load.
    */
   private static String files(@Nullable JsonElement element) {
      if (element != null && !element.isJsonNull()) {
         if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            return files(object.has("files") ? object.get("files") : object.get("file"));
         } else if (element.isJsonArray()) {
            List<String> values = new ArrayList<>();
            element.getAsJsonArray().forEach(entry -> values.add(entry.getAsString()));
            return String.join(", ", values);
         } else {
            return element.getAsString();
         }
      } else {
         return "";
      }
   }

   /**
    * Used only by toJson; blank or unparsable text gives the fallback, so an empty priority is
    * saved as 0.
    */
   private static int intValue(String value, int fallback) {
      try {
         return Integer.parseInt(value.trim());
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   private static double doubleValue(String value, double fallback) {
      try {
         return Double.parseDouble(value.trim());
      } catch (RuntimeException ignored) {
         return fallback;
      }
   }

   /**
    * Bounds are inclusive, e.g. priority 2000000 adds "Rule 1: priority must be
    * -1000000..1000000"; blank text fails the parse and is reported as not a whole number.
    */
   private static void integerRange(String value, int min, int max, String label, List<String> issues) {
      try {
         int number = Integer.parseInt(value.trim());
         if (number < min || number > max) {
            issues.add(label + " must be " + min + ".." + max);
         }
      } catch (RuntimeException ignored) {
         issues.add(label + " is not a whole number");
      }
   }

   private static void range(String value, double min, double max, String label, List<String> issues) {
      try {
         double number = Double.parseDouble(value.trim());
         // Double.parseDouble accepts NaN and Infinity, so non-finite results are rejected
         // explicitly; messages print the bounds as doubles, e.g. 1.0..512.0.
         if (!Double.isFinite(number) || number < min || number > max) {
            issues.add(label + " must be " + min + ".." + max);
         }
      } catch (RuntimeException ignored) {
         issues.add(label + " is not a number");
      }
   }

   /**
    * Compares the name case-insensitively with the string that toJson writes for each category; an
    * unknown name falls back to the same category that a new Rule starts with.
    */
   private static class_3419 source(String name) {
      for (class_3419 source : class_3419.values()) {
         if (source.method_14840().equalsIgnoreCase(name)) {
            return source;
         }
      }

      return class_3419.field_15253;
   }

   /**
    * One rule in editable form: numbers stay as editor text and are parsed only by validate and
    * toJson.
    */
   public static final class Rule {
      public String id = "boss_phase_1";
      public String priority = "100";
      public String group = "main_music";
      public String entity = "minecraft:warden";
      public String radius = "64";
      /**
       * Blank means the rule has no health condition, and toJson then leaves health_below out.
       */
      public String healthBelow = "";
      /**
       * dataId, dataType and dataValue describe an optional synced_data condition; a blank type is
       * left out of the JSON.
       */
      public String dataId = "";
      public String dataType = "";
      public String dataValue = "";
      /**
       * Each audio field holds comma-separated file names, as built by files and split again by
       * splitFiles.
       */
      public String intro = "";
      public String body = "boss_theme.ogg";
      public String outro = "";
      public String stinger = "";
      public PlaybackSettings.Mode mode = PlaybackSettings.Mode.LOOP;
      public String intervalSeconds = "30";
      public String volume = "1.0";
      public class_3419 category = class_3419.field_15253;
      public String fadeIn = "40";
      public String fadeOut = "60";
      public boolean muteOtherMusic = true;
      public String subtitle = "";

      private static Rule read(JsonObject json) {
         Rule rule = new Rule();
         rule.id = string(json, "id", rule.id);
         // An absent priority reads as 0, unlike the 100 that a new rule shows. Numbers are
         // rebuilt through toString, so a volume of 1 reads back as "1.0".
         rule.priority = Integer.toString(integer(json, "priority", 0));
         rule.group = string(json, "exclusive_group", "main_music");
         consumeCondition(rule, json.get("when"));
         JsonObject audio = object(json, "audio");
         rule.intro = files(audio.get("intro"));
         // When body is absent, a music key is read instead; mode and interval likewise fall back
         // to playback_mode and playback_interval_seconds.
         rule.body = files(audio.has("body") ? audio.get("body") : audio.get("music"));
         rule.outro = files(audio.get("outro"));
         rule.stinger = files(audio.get("stinger"));
         rule.mode = PlaybackSettings.Mode.from(string(audio, "mode", string(audio, "playback_mode", "loop")), PlaybackSettings.Mode.LOOP);
         rule.intervalSeconds = Integer.toString(
            integer(audio, "interval_seconds", integer(audio, "playback_interval_seconds", 30))
         );
         rule.volume = Double.toString(number(audio, "volume", 1.0));
         rule.category = source(string(audio, "category", "music"));
         rule.fadeIn = Integer.toString(integer(audio, "fade_in", 40));
         rule.fadeOut = Integer.toString(integer(audio, "fade_out", 60));
         rule.muteOtherMusic = bool(audio, "mute_other_music", true);
         rule.subtitle = string(audio, "subtitle", "");
         return rule;
      }

      /**
       * Flattens a condition tree into one rule. Children under all are applied first, depth
       * first, and then this object's own keys, so an outer key overwrites the same key from a
       * child and a later child overwrites an earlier one. Other nested shapes are ignored.
       */
      private static void consumeCondition(Rule rule, @Nullable JsonElement element) {
         if (element != null && element.isJsonObject()) {
            JsonObject condition = element.getAsJsonObject();
            JsonArray all = array(condition, "all");
            if (all != null) {
               all.forEach(child -> consumeCondition(rule, child));
            }

            rule.entity = string(condition, "entity", rule.entity);
            if (condition.has("radius")) {
               // Radius is set only when present, so the default text "64" survives otherwise;
               // 64.0 is used only when the value is present but not numeric.
               rule.radius = Double.toString(number(condition, "radius", 64.0));
            }

            if (condition.has("health_below")) {
               rule.healthBelow = Double.toString(number(condition, "health_below", 0.5));
            }

            if (condition.has("synced_data") && condition.get("synced_data").isJsonObject()) {
               JsonObject data = condition.getAsJsonObject("synced_data");
               rule.dataId = Integer.toString(integer(data, "data_id", 0));
               rule.dataType = string(data, "type", "");
               rule.dataValue = string(data, "equals", "");
            }
         }
      }

      /**
       * Entity and radius are always written, and radius text that does not parse is saved as
       * 64.0.
       */
      private JsonObject toJson() {
         JsonObject rule = new JsonObject();
         rule.addProperty("id", this.id.trim());
         rule.addProperty("priority", intValue(this.priority, 0));
         rule.addProperty("exclusive_group", this.group.trim());
         JsonObject when = new JsonObject();
         when.addProperty("entity", this.entity.trim());
         when.addProperty("radius", doubleValue(this.radius, 64.0));
         if (!this.healthBelow.isBlank()) {
            when.addProperty("health_below", doubleValue(this.healthBelow, 0.5));
         }

         // synced_data is written when either the id or the value is non-blank, so a value with a
         // blank id is saved with data_id 0.
         if (!this.dataId.isBlank() || !this.dataValue.isBlank()) {
            JsonObject data = new JsonObject();
            data.addProperty("data_id", intValue(this.dataId, 0));
            if (!this.dataType.isBlank()) {
               data.addProperty("type", this.dataType.trim());
            }

            // equals is not trimmed, unlike the other strings, so spaces the user types become
            // part of the compared value.
            data.addProperty("equals", this.dataValue);
            when.add("synced_data", data);
         }

         rule.add("when", when);
         JsonObject audio = new JsonObject();
         addFiles(audio, "intro", this.intro);
         addFiles(audio, "body", this.body);
         addFiles(audio, "outro", this.outro);
         addFiles(audio, "stinger", this.stinger);
         audio.addProperty("mode", this.mode.id());
         audio.addProperty("interval_seconds", intValue(this.intervalSeconds, 30));
         audio.addProperty("volume", doubleValue(this.volume, 1.0));
         audio.addProperty("category", this.category.method_14840());
         audio.addProperty("fade_in", intValue(this.fadeIn, 40));
         audio.addProperty("fade_out", intValue(this.fadeOut, 60));
         audio.addProperty("mute_other_music", this.muteOtherMusic);
         if (!this.subtitle.isBlank()) {
            audio.addProperty("subtitle", this.subtitle);
         }

         rule.add("audio", audio);
         return rule;
      }

      /**
       * Each check is independent, so one rule can add several messages, each prefixed "Rule n: ".
       */
      private void validate(MusicFolder folder, int number, List<String> issues) {
         String label = "Rule " + number + ": ";
         // An id without a colon is checked as studio:<id>, and one with a colon is parsed as
         // written; a blank id, or a null from parsing, is reported as invalid.
         class_2960 ruleId = this.id.isBlank() ? null : this.id.contains(":") ? class_2960.method_12829(this.id) : class_2960.method_43902("studio", this.id);
         if (ruleId == null) {
            issues.add(label + "invalid rule ID");
         }

         if (class_2960.method_12829(this.entity) == null) {
            issues.add(label + "invalid entity ID");
         }

         range(this.radius, 1.0, 512.0, label + "radius", issues);
         integerRange(this.priority, -1000000, 1000000, label + "priority", issues);
         if (!this.healthBelow.isBlank()) {
            range(this.healthBelow, 0.0, 1.0, label + "health threshold", issues);
         }

         if (!this.dataId.isBlank()) {
            integerRange(this.dataId, 0, 254, label + "data ID", issues);
         }

         // A data ID with an empty value is reported, but a value with a blank data ID is not
         // checked here.
         if (!this.dataId.isBlank() && this.dataValue.isBlank()) {
            issues.add(label + "synced-data value is empty");
         }

         if (this.intro.isBlank() && this.body.isBlank() && this.outro.isBlank() && this.stinger.isBlank()) {
            issues.add(label + "add at least one audio file");
         }

         // Only .ogg names are looked up through folder.soundFor, and a null result is reported as
         // missing; other names are reported only for their extension.
         for (String value : List.of(this.intro, this.body, this.outro, this.stinger)) {
            for (String file : splitFiles(value)) {
               if (!file.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
                  issues.add(label + file + " is not .ogg");
               } else if (folder.soundFor(file) == null) {
                  issues.add(label + "missing audio " + file);
               }
            }
         }

         range(this.volume, 0.0, 1.0, label + "volume", issues);
         integerRange(this.intervalSeconds, 1, 86400, label + "interval", issues);
         integerRange(this.fadeIn, 0, 12000, label + "fade in", issues);
         integerRange(this.fadeOut, 0, 12000, label + "fade out", issues);
      }
   }
}
