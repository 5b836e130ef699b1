/*
 * Loads every .json pack in the packs folder under the music folder into AudioRule objects, and
 * records each problem as a RuleValidationIssue instead of throwing. load drives the pass: it
 * clears the previous results, installs the schema and an example pack when needed, then reads
 * files in sorted path order through readPack, readRule, audio and stage. Small typed readers
 * along that path fall back to defaults on bad values. Rules land in byId, where a later rule with
 * the same id replaces an earlier one. After reading, load collects structure ids and builds the
 * priority-sorted list that rules() returns.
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
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3419;

import org.slf4j.Logger;

/** JSON pack reader, schema installer, linter, and rule indexer. */
public final class RulePackList {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String DIRECTORY = "packs";
	/**
	 * Allowed keys for each JSON level; only warnUnknown uses them, so an unlisted key yields a
	 * warning and is otherwise ignored.
	 */
	private static final Set<String> ROOT_FIELDS = Set.of("$schema", "pack", "rules");
	private static final Set<String> PACK_FIELDS = Set.of(
			"id", "name", "author", "version", "description", "license", "enabled");
	private static final Set<String> RULE_FIELDS = Set.of(
			"id", "enabled", "priority", "exclusive_group", "activation_delay_seconds",
			"cooldown_seconds", "minimum_active_seconds", "when", "audio");
	private static final Set<String> AUDIO_FIELDS = Set.of(
			"intro", "body", "music", "outro", "stinger", "mode", "playback_mode",
			"interval_seconds", "playback_interval_seconds", "shuffle", "fade_in",
			"fade_out", "volume", "category", "mute_other_music", "duck_groups",
			"duck_volume", "restart_after_preempt", "subtitle", "intro_subtitle",
			"body_subtitle", "outro_subtitle", "stinger_subtitle", "subtitle_ticks");
	private static final Set<String> STAGE_FIELDS = Set.of(
			"file", "files", "volume", "category", "subtitle", "subtitle_ticks");

	/**
	 * Keyed by full rule id in insertion order; a later put with the same id replaces the rule,
	 * and readRule reports the override.
	 */
	private final Map<class_2960, AudioRule> byId = new LinkedHashMap<>();
	private final List<RuleValidationIssue> issues = new ArrayList<>();
	private final Set<class_2960> structureIds = new LinkedHashSet<>();
	/**
	 * Rebuilt at the end of each load; empty until the first load.
	 */
	private List<AudioRule> sortedRules = List.of();

	public List<AudioRule> rules() { return sortedRules; }

	/**
	 * Map.copyOf does not keep insertion order, so callers that need order should use rules().
	 */
	public Map<class_2960, AudioRule> byId() { return Map.copyOf(byId); }

	public List<RuleValidationIssue> issues() { return List.copyOf(issues); }

	public Set<class_2960> structureIds() { return Set.copyOf(structureIds); }

	/**
	 * Each call starts from empty results, so it can be repeated to reload; failures end up in
	 * issues() and the log rather than as exceptions.
	 */
	public void load(MusicFolder folder) {
		byId.clear();
		issues.clear();
		structureIds.clear();
		Path directory = folder.root().resolve(DIRECTORY);
		try {
			Files.createDirectories(directory);
			ensureSchema(folder.root().resolve("bossmusic-pack.schema.json"));
			// The directory is listed again below so that a freshly written example is read too;
			// its pack is disabled, so it adds no rules.
			if (jsonFiles(directory).isEmpty()) writeExample(directory.resolve("example.json"));
			// One counter shared by all files, so rule order keeps counting across packs: two
			// rules in a.json and one in b.json get 0, 1 and 2.
			int[] order = {0};
			for (Path file : jsonFiles(directory)) {
				try {
					readPack(file, folder, order);
				} catch (RuntimeException exception) {
					issues.add(error(file.getFileName().toString(), null,
							"Malformed pack: " + exception.getMessage()));
				}
			}
		} catch (IOException exception) {
			// An I/O failure on the directory stops reading further files, but rules read so far
			// are still indexed and sorted below.
			issues.add(new RuleValidationIssue(RuleValidationIssue.Severity.ERROR, directory.toString(), null,
					exception.getMessage()));
		}
		byId.values().forEach(rule -> rule.condition().collectStructureIds(structureIds));
		// Highest priority first, then the rule read later wins a tie, then id text ascending:
		// with priority 5 at order 0 and priority 5 at order 3, the order-3 rule comes first.
		sortedRules = byId.values().stream()
				.sorted(Comparator.comparingInt(AudioRule::priority).reversed()
						.thenComparing(Comparator.comparingInt(AudioRule::order).reversed())
						.thenComparing(rule -> rule.id().toString()))
				.toList();
		for (RuleValidationIssue issue : issues) {
			if (issue.severity() == RuleValidationIssue.Severity.ERROR) LOGGER.error("[{}] {}", BossMusic.MODID, issue);
			else LOGGER.warn("[{}] {}", BossMusic.MODID, issue);
		}
		LOGGER.info("[{}] {} unified audio rule(s) loaded from {} pack file(s), {} issue(s)",
				BossMusic.MODID, byId.size(), countPackFiles(directory), issues.size());
	}

	/**
	 * Never replaces an existing schema file; a missing resource or a failed copy becomes an error
	 * issue instead of aborting load.
	 */
	private void ensureSchema(Path destination) {
		if (Files.exists(destination)) return;
		try (InputStream input = RulePackList.class.getResourceAsStream("/bossmusic-pack.schema.json")) {
			if (input == null) throw new IOException("Bundled schema resource is missing");
			Files.copy(input, destination);
		} catch (IOException exception) {
			issues.add(error(destination.toString(), null,
					"Could not install JSON schema: " + exception.getMessage()));
		}
	}

	/**
	 * Lists only the top level, not subfolders; the .json check ignores case, and the sort fixes
	 * both reading order and which duplicate id wins.
	 */
	private static List<Path> jsonFiles(Path directory) throws IOException {
		try (Stream<Path> stream = Files.list(directory)) {
			return stream.filter(Files::isRegularFile)
					.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json"))
					.sorted()
					.toList();
		}
	}

	/**
	 * Used only for the summary log line; reports 0 if listing fails.
	 */
	private static long countPackFiles(Path directory) {
		try {
			return jsonFiles(directory).size();
		} catch (IOException ignored) {
			return 0L;
		}
	}

	/**
	 * order is the shared counter from load; each element of 'rules' takes one number, even one
	 * that is later rejected or disabled.
	 */
	private void readPack(Path file, MusicFolder folder, int[] order) {
		String source = file.getFileName().toString();
		JsonObject root;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			// A top-level value that is not an object throws here and is reported as Invalid JSON.
			root = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException | RuntimeException exception) {
			issues.add(error(source, null, "Invalid JSON: " + exception.getMessage()));
			return;
		}
		warnUnknown(root, ROOT_FIELDS, source, null);
		if (root.has("pack") && !root.get("pack").isJsonObject()) {
			issues.add(error(source, null, "'pack' must be an object"));
			return;
		}
		JsonObject metadata = root.has("pack") ? root.getAsJsonObject("pack") : new JsonObject();
		warnUnknown(metadata, PACK_FIELDS, source, null);
		// Without pack.id, the file name minus its extension is used, lower-cased: My-Pack.json
		// gives my-pack, while My Pack.json fails the pattern because of the space.
		String packId = string(metadata, "id", stripExtension(source)).toLowerCase(Locale.ROOT);
		if (!packId.matches("[a-z0-9_.-]+")) {
			issues.add(error(source, null, "Pack id must match [a-z0-9_.-]+"));
			return;
		}
		AudioRule.PackMetadata pack = new AudioRule.PackMetadata(packId,
				string(metadata, "name", packId), string(metadata, "author", ""),
				string(metadata, "version", ""), string(metadata, "description", ""),
				string(metadata, "license", ""), source);
		// A disabled pack is skipped silently, after its metadata has been checked, and it
		// consumes no order numbers.
		if (metadata.has("enabled") && !metadata.get("enabled").getAsBoolean()) return;
		// The pattern test also covers a missing 'rules' key or a value that is not an array.
		JsonArray rules = root.get("rules") instanceof JsonArray array ? array : null;
		if (rules == null) {
			issues.add(warning(source, null, "Pack has no 'rules' list"));
			return;
		}
		for (JsonElement element : rules) readRule(element, pack, folder, order[0]++);
	}

	/**
	 * Builds one AudioRule and files it in byId; any problem adds an issue and leaves byId
	 * unchanged for this entry.
	 */
	private void readRule(JsonElement element, AudioRule.PackMetadata pack, MusicFolder folder, int order) {
		String source = pack.source();
		if (!element.isJsonObject()) {
			issues.add(error(source, null, "Rule entry must be an object"));
			return;
		}
		JsonObject json = element.getAsJsonObject();
		warnUnknown(json, RULE_FIELDS, source, null);
		String localId = string(json, "id", "").trim();
		// An id containing ':' is taken as a full identifier; otherwise it is namespaced by the
		// pack id, so "boss" in pack "example" becomes example:boss. A missing or blank id is rejected.
		class_2960 id = localId.isEmpty() ? null : localId.contains(":")
				? class_2960.method_12829(localId)
				: class_2960.method_43902(pack.id(), localId);
		if (id == null) {
			issues.add(error(source, localId, "Invalid or missing rule id"));
			return;
		}
		// A disabled rule is dropped silently, but only once its id is valid.
		if (json.has("enabled") && !json.get("enabled").getAsBoolean()) return;
		// The condition is parsed before the audio check, so its issues are reported even when the
		// rule is then dropped for lacking audio.
		RuleCondition condition = RuleConditions.parse(json.get("when"), source, id.toString(), issues);
		AudioRule.AudioSpec audio = audio(json.get("audio"), folder, source, id.toString());
		if (!audio.hasAudio()) {
			issues.add(error(source, id.toString(), "Rule has no playable audio"));
			return;
		}
		// Defaults are priority 0 and exclusive group main_music; the three timing fields go
		// through seconds.
		AudioRule rule = new AudioRule(id, pack, integer(json, "priority", 0), order,
				string(json, "exclusive_group", "main_music"),
				seconds(json, "activation_delay_seconds", 0),
				seconds(json, "cooldown_seconds", 0),
				seconds(json, "minimum_active_seconds", 0), condition, audio);
		// Files are read in sorted order, so for a shared id the rule from the later file, or from
		// later in the same file, is kept.
		AudioRule replaced = byId.put(id, rule);
		if (replaced != null) {
			issues.add(warning(source, id.toString(), "Overrides the same rule id from "
					+ replaced.pack().source()));
		}
	}

	/**
	 * Audio-level volume, category, subtitle and subtitle_ticks act as defaults that each stage
	 * may override.
	 */
	private AudioRule.AudioSpec audio(JsonElement element, MusicFolder folder, String source, String rule) {
		if (element == null || !element.isJsonObject()) {
			issues.add(error(source, rule, "'audio' must be an object"));
			return emptySpec();
		}
		JsonObject json = element.getAsJsonObject();
		warnUnknown(json, AUDIO_FIELDS, source, rule);
		float volume = bounded(json, "volume", 1f);
		class_3419 category = category(json, "category", class_3419.field_15253, source, rule);
		String genericSubtitle = nullableString(json, "subtitle");
		// Floor of 20 even when set lower: 5 becomes 20.
		int subtitleTicks = Math.max(20, integer(json, "subtitle_ticks", 60));
		// A stage-specific subtitle beats the generic one; a blank one, such as intro_subtitle set
		// to "", yields null and so hides the generic subtitle for that stage.
		AudioRule.AudioStage intro = stage(json.get("intro"), folder, source, rule, volume, category,
				nullableString(json, "intro_subtitle", genericSubtitle), subtitleTicks);
		// 'music' is an alias for 'body' and is read only when 'body' is absent.
		JsonElement bodyElement = json.has("body") ? json.get("body") : json.get("music");
		AudioRule.AudioStage body = stage(bodyElement, folder, source, rule, volume, category,
				nullableString(json, "body_subtitle", genericSubtitle), subtitleTicks);
		AudioRule.AudioStage outro = stage(json.get("outro"), folder, source, rule, volume, category,
				nullableString(json, "outro_subtitle", genericSubtitle), subtitleTicks);
		AudioRule.AudioStage stinger = stage(json.get("stinger"), folder, source, rule, volume, category,
				nullableString(json, "stinger_subtitle", genericSubtitle), subtitleTicks);
		PlaybackSettings playback = PlaybackSettings.read(json, "playback", PlaybackSettings.Mode.LOOP, 30);
		// Support the simpler audio-level mode fields in addition to nested playback objects.
		if (json.has("mode") || json.has("interval_seconds")) {
			// A copy is changed so that later reads of json still see the original keys; add
			// replaces, so mode and interval_seconds win over playback_mode and
			// playback_interval_seconds.
			JsonObject aliases = json.deepCopy();
			if (json.has("mode")) aliases.add("playback_mode", json.get("mode"));
			if (json.has("interval_seconds")) aliases.add("playback_interval_seconds", json.get("interval_seconds"));
			playback = PlaybackSettings.read(aliases, "playback", PlaybackSettings.Mode.LOOP, 30);
		}
		// Only the key that took effect is checked, and an unknown mode is just a warning.
		String requestedMode = nullableString(json, json.has("mode") ? "mode" : "playback_mode");
		if (requestedMode != null && Arrays.stream(PlaybackSettings.Mode.values())
				.noneMatch(mode -> mode.id().equalsIgnoreCase(requestedMode))) {
			issues.add(warning(source, rule, "Unknown playback mode '" + requestedMode + "'"));
		}
		// Order of first appearance is kept; strings already drops blanks and duplicates.
		Set<String> duckGroups = new LinkedHashSet<>();
		for (String group : strings(json.get("duck_groups"))) duckGroups.add(group);
		// Defaults are shuffle on, fade-in 40, fade-out 60 (negatives become 0), other music
		// muted, duck volume 0.25 kept within 0..1, and restart after preempt on.
		return new AudioRule.AudioSpec(intro, body, outro, stinger, playback,
				bool(json, "shuffle", true), Math.max(0, integer(json, "fade_in", 40)),
				Math.max(0, integer(json, "fade_out", 60)), bool(json, "mute_other_music", true),
				duckGroups, bounded(json, "duck_volume", .25f),
				bool(json, "restart_after_preempt", true));
	}

	/**
	 * A stage may be a single file name, an array of names, or an object whose 'files' (preferred)
	 * or 'file' holds them; only the object form can override volume, category, subtitle and
	 * subtitle ticks.
	 */
	private AudioRule.AudioStage stage(JsonElement element, MusicFolder folder, String source, String rule,
			float fallbackVolume, class_3419 fallbackCategory, String fallbackSubtitle, int fallbackSubtitleTicks) {
		// An absent stage is empty rather than an error; readRule rejects a rule only through
		// hasAudio.
		if (element == null || element.isJsonNull())
			return AudioRule.AudioStage.empty(fallbackVolume, fallbackCategory);
		JsonElement filesElement = element;
		float volume = fallbackVolume;
		class_3419 category = fallbackCategory;
		String subtitle = fallbackSubtitle;
		int subtitleTicks = fallbackSubtitleTicks;
		if (element.isJsonObject()) {
			JsonObject stage = element.getAsJsonObject();
			warnUnknown(stage, STAGE_FIELDS, source, rule);
			// An object with neither key leaves filesElement null, giving an empty stage with no
			// issue raised here.
			filesElement = stage.has("files") ? stage.get("files") : stage.get("file");
			volume = bounded(stage, "volume", fallbackVolume);
			category = category(stage, "category", fallbackCategory, source, rule);
			subtitle = nullableString(stage, "subtitle", fallbackSubtitle);
			subtitleTicks = Math.max(20, integer(stage, "subtitle_ticks", fallbackSubtitleTicks));
		}
		List<AudioRule.AudioFile> files = new ArrayList<>();
		for (String file : strings(filesElement)) {
			class_2960 sound = folder.soundFor(file);
			// A file that folder cannot resolve is reported and skipped; the stage keeps its other
			// files.
			if (sound == null) {
				issues.add(error(source, rule, "Audio file not found: " + file));
				continue;
			}
			files.add(new AudioRule.AudioFile(file, sound));
		}
		return new AudioRule.AudioStage(files, volume, category, subtitle, subtitleTicks);
	}

	/**
	 * Same defaults as audio() uses; returned after an 'audio' error has already been recorded.
	 */
	private static AudioRule.AudioSpec emptySpec() {
		AudioRule.AudioStage empty = AudioRule.AudioStage.empty(1f, class_3419.field_15253);
		return new AudioRule.AudioSpec(empty, empty, empty, empty, PlaybackSettings.LOOP,
				true, 40, 60, true, Set.of(), .25f, true);
	}

	/**
	 * Accepts null, one value or an array; an item that is an object throws and surfaces as a
	 * Malformed pack error. Example: [" a.ogg ", "a.ogg", ""] gives [a.ogg].
	 */
	private static List<String> strings(JsonElement element) {
		List<String> result = new ArrayList<>();
		if (element == null || element.isJsonNull()) return result;
		if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) add(result, item.getAsString());
		} else {
			add(result, element.getAsString());
		}
		return result;
	}

	private static void add(List<String> result, String raw) {
		String value = raw.trim();
		if (!value.isBlank() && !result.contains(value)) result.add(value);
	}

	/**
	 * Key matching is case-sensitive, so "Priority" is reported as unknown.
	 */
	private void warnUnknown(JsonObject json, Set<String> allowed, String source, String rule) {
		for (String key : json.keySet()) {
			if (!allowed.contains(key)) {
				issues.add(warning(source, rule, "Unknown field '" + key + "'"));
			}
		}
	}

	/**
	 * A JSON number converts to its text, so version 2 gives "2"; an object value throws inside
	 * and falls back.
	 */
	private static String string(JsonObject json, String key, String fallback) {
		try {
			return json.has(key) ? json.get(key).getAsString() : fallback;
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	private static String nullableString(JsonObject json, String key) {
		return nullableString(json, key, null);
	}

	/**
	 * Blank results become null, so a present but blank value does not fall back.
	 */
	private static String nullableString(JsonObject json, String key, String fallback) {
		String value = string(json, key, fallback);
		return value == null || value.isBlank() ? null : value;
	}

	/**
	 * Non-numeric text falls back to the default.
	 */
	private static int integer(JsonObject json, String key, int fallback) {
		try {
			return json.has(key) ? json.get(key).getAsInt() : fallback;
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Negative values become 0 before the multiply by 20: 3 gives 60, and -1 gives 0.
	 */
	private static int seconds(JsonObject json, String key, int fallback) {
		return Math.max(0, integer(json, key, fallback)) * 20;
	}

	private static boolean bool(JsonObject json, String key, boolean fallback) {
		try {
			return json.has(key) ? json.get(key).getAsBoolean() : fallback;
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Clamps to 0..1, so 1.5 gives 1.0 and -0.2 gives 0; a non-numeric value returns the fallback
	 * without clamping.
	 */
	private static float bounded(JsonObject json, String key, float fallback) {
		try {
			return (float) Math.max(0.0, Math.min(1.0,
					json.has(key) ? json.get(key).getAsDouble() : fallback));
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Compares case-insensitively against the method_14840() text of each class_3419 value; an
	 * unknown name warns and keeps the fallback, while a non-string value is not caught here.
	 */
	private class_3419 category(JsonObject json, String key, class_3419 fallback, String source, String rule) {
		if (!json.has(key)) return fallback;
		String requested = json.get(key).getAsString();
		for (class_3419 value : class_3419.values()) {
			if (value.method_14840().equalsIgnoreCase(requested)) return value;
		}
		issues.add(warning(source, rule, "Unknown sound category '" + requested + "'"));
		return fallback;
	}

	/**
	 * Cuts at the last dot only: a.b.json gives a.b, and a name without a dot is returned whole.
	 */
	private static String stripExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	private static RuleValidationIssue error(String source, String rule, String message) {
		return new RuleValidationIssue(RuleValidationIssue.Severity.ERROR, source, rule, message);
	}

	private static RuleValidationIssue warning(String source, String rule, String message) {
		return new RuleValidationIssue(RuleValidationIssue.Severity.WARNING, source, rule, message);
	}

	/**
	 * Writes a disabled template pack; $schema points one level up because packs sit in the packs
	 * folder beside the schema file. A write failure is only logged, not added to issues.
	 */
	private static void writeExample(Path file) {
		JsonObject root = new JsonObject();
		root.addProperty("$schema", "../bossmusic-pack.schema.json");
		JsonObject pack = new JsonObject();
		pack.addProperty("id", "example");
		pack.addProperty("name", "Boss Music example pack");
		pack.addProperty("author", "Change me");
		pack.addProperty("version", "1.0.0");
		pack.addProperty("license", "Specify redistribution rights");
		pack.addProperty("enabled", false);
		root.add("pack", pack);
		JsonObject rule = new JsonObject();
		rule.addProperty("id", "ancient_city_warden");
		rule.addProperty("priority", 200);
		rule.addProperty("exclusive_group", "main_music");
		JsonObject when = new JsonObject();
		JsonArray all = new JsonArray();
		JsonObject structure = new JsonObject();
		structure.addProperty("structure", "minecraft:ancient_city");
		JsonObject entity = new JsonObject();
		entity.addProperty("entity", "minecraft:warden");
		entity.addProperty("radius", 48);
		all.add(structure);
		all.add(entity);
		when.add("all", all);
		rule.add("when", when);
		JsonObject audio = new JsonObject();
		audio.addProperty("intro", "warden_intro.ogg");
		audio.addProperty("body", "warden_theme.ogg");
		audio.addProperty("outro", "warden_outro.ogg");
		audio.addProperty("mode", "loop");
		audio.addProperty("subtitle", "The darkness answers the Warden's call.");
		rule.add("audio", audio);
		JsonArray rules = new JsonArray();
		rules.add(rule);
		root.add("rules", rules);
		try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
			GSON.toJson(root, writer);
		} catch (IOException exception) {
			LOGGER.error("[{}] Could not write example rule pack {}", BossMusic.MODID, file, exception);
		}
	}
}
