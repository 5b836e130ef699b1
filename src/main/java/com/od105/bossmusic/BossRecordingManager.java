/*
 * Records what happens around one chosen entity during a fight and turns it into a disabled draft
 * music pack plus a Markdown report. start stores a Session, then tick is called repeatedly: it
 * re-finds the target by UUID, commits a synced-data value only after it stays unchanged for
 * STABLE_TICKS ticks, and logs pose, invulnerability, effect, nearby-spawn and sound events.
 * Sounds arrive through method_4884 into a concurrent queue that tick drains, filtered against the
 * target position that tick last stored in volatile fields. stop, a defeat, or a long absence
 * calls finish, which groups transitions into suggested phases and writes both files; cancel
 * discards everything without writing.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.class_1113;
import net.minecraft.class_1145;
import net.minecraft.class_1146;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.slf4j.Logger;

/**
 * Records client-visible synced data changes, entity state changes, nearby entities
 * and nearby sound ids of a tracked entity. Candidate transitions are committed only
 * after staying constant for one second.
 */
public final class BossRecordingManager implements class_1145 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Ticks a changed value must hold before it counts; at the 20-ticks-per-second scale used by
     * seconds(), this is the one second the class comment describes.
     */
    private static final int STABLE_TICKS = 20;
    /**
     * A transition no more than this many ticks after the previous one joins its group, so a burst
     * of related changes yields one suggested phase.
     */
    private static final int GROUP_WINDOW_TICKS = 30;
    /**
     * Caps both the pending sound queue and how far drainSounds fills the event list.
     */
    private static final int MAX_EVENTS = 500;
    /**
     * Kept squared so it can be compared with squared distances without taking a root.
     */
    private static final double OBSERVATION_RADIUS_SQUARED = 48.0 * 48.0;

    private final MusicFolder folder;
    /**
     * The concurrent queue and the volatile coordinates below let method_4884 add observations
     * without a lock while tick drains them.
     */
    private final Queue<SoundObservation> pendingSounds = new ConcurrentLinkedQueue<>();

    private @Nullable Session session;
    /**
     * Kept after finish, so the most recent save can still be read when no session is active.
     */
    private @Nullable Result lastResult;
    /**
     * Makes attach register this object as a sound listener once, however often start or tick call
     * it.
     */
    private boolean soundListenerAttached;
    /**
     * Written by start and tick, read by method_4884; while the target is missing it keeps the
     * last position seen.
     */
    private volatile double targetX;
    private volatile double targetY;
    private volatile double targetZ;

    public BossRecordingManager(MusicFolder folder) { this.folder = folder; }

    public boolean active() { return session != null; }
    public @Nullable Result lastResult() { return lastResult; }

    /**
     * Refuses without a world, or while a session runs, in which case it returns the running
     * entity's id. The current world tick becomes the origin for all relative ticks, and sounds
     * queued before the start are cleared so they don't land in the new timeline.
     */
    public StartResult start(class_310 client, class_1297 target) {
        if (client.field_1687 == null) return new StartResult(false, "No world is loaded", null);
        if (session != null) return new StartResult(false, "A recording is already active", session.entityId);
        attach(client);
        session = new Session(target, client.field_1687.method_8510());
        targetX = target.method_23317(); targetY = target.method_23318(); targetZ = target.method_23321();
        pendingSounds.clear();
        return new StartResult(true, "Recording started", session.entityId);
    }

    /**
     * Adds a manual marker at the current relative tick with the target's health ratio; returns
     * false when no session exists or the target can't be found right now. Each marker later
     * becomes its own suggested phase with a health_below detector.
     */
    public boolean mark(class_310 client) {
        Session current = session; class_1297 target = current == null ? null : findTarget(client, current.uuid);
        if (current == null || target == null || client.field_1687 == null) return false;
        current.markers.add(new Marker((int) (client.field_1687.method_8510() - current.startTick), healthRatio(target), "manual"));
        return true;
    }

    /**
     * Returns null when idle; otherwise saves through finish like the automatic paths, but without
     * sending a chat notice.
     */
    public @Nullable Result stop(class_310 client) {
        return session == null ? null : finish(client, false, "stopped by creator");
    }

    /**
     * Drops the session and all its data without writing a file; lastResult keeps its previous
     * value.
     */
    public boolean cancel() {
        if (session == null) return false;
        session = null; pendingSounds.clear();
        return true;
    }

    public Status status(class_310 client) {
        if (session == null) return new Status(false, null, 0, 0, 0, 0);
        // Without a world, now equals startTick, so the reported elapsed time is zero.
        long now = client.field_1687 == null ? session.startTick : client.field_1687.method_8510();
        return new Status(true, session.entityId, (int) (now - session.startTick),
                session.transitions.size(), session.markers.size(), session.events.size());
    }

    public void tick(class_310 client) {
        // attach runs before the session check, so the sound listener is registered even while
        // idle.
        attach(client);
        Session current = session;
        if (current == null || client.field_1687 == null) return;
        class_1297 target = findTarget(client, current.uuid);
        if (target == null) {
            // Absence is counted in consecutive ticks and reset on each sighting; the 101st
            // missing tick in a row ends and saves the recording.
            if (++current.missingTicks > 100) notifyFinished(client, finish(client, true, "entity left client tracking range"));
            return;
        }
        current.missingTicks = 0; targetX = target.method_23317(); targetY = target.method_23318(); targetZ = target.method_23321();
        // e.g. a session started at world tick 5000 and now at 5120 gives tick 120. A NaN health
        // never enters the min/max range.
        int tick = (int) (client.field_1687.method_8510() - current.startTick); double health = healthRatio(target);
        if (!Double.isNaN(health)) { current.minimumHealth = Math.min(current.minimumHealth, health); current.maximumHealth = Math.max(current.maximumHealth, health); }
        // All observers run before the method_5805 check, so changes on the final tick appear
        // before the defeated event.
        observeSyncedData(current, target, tick, health);
        observeEntityState(current, target, tick, health);
        observeNearbyEntities(client, current, target, tick, health);
        drainSounds(current, tick, health);
        if (!target.method_5805()) { current.events.add(new TimelineEvent(tick, health, "defeated", target.method_5477().getString())); notifyFinished(client, finish(client, true, "entity defeated")); }
    }

    /**
     * Ignores sounds when idle or when MAX_EVENTS entries are already queued. Only sounds within
     * the observation radius of the stored target position are kept, with their straight-line
     * distance; offsets 3, 4 and 12 give 13.
     */
    @Override public void method_4884(class_1113 sound, class_1146 events, float range) {
        Session current = session;
        if (current == null || pendingSounds.size() >= MAX_EVENTS) return;
        double dx = sound.method_4784() - targetX, dy = sound.method_4779() - targetY, dz = sound.method_4778() - targetZ;
        if (dx * dx + dy * dy + dz * dz <= OBSERVATION_RADIUS_SQUARED)
            pendingSounds.add(new SoundObservation(sound.method_4775(), Math.sqrt(dx*dx+dy*dy+dz*dz)));
    }

    /**
     * The flag is only ever set to true, so later sessions reuse the first registration.
     */
    private void attach(class_310 client) { if (!soundListenerAttached) { client.method_1483().method_4878(this); soundListenerAttached = true; } }

    /**
     * For each synced-data id there are three cases: the value equals committed (any candidate is
     * dropped), equals the current candidate (its count rises), or is new (it becomes the
     * candidate with count 1). A value that flips back before STABLE_TICKS resets the count, so
     * short pulses never become transitions.
     */
    private void observeSyncedData(Session current, class_1297 target, int tick, double health) {
        for (SyncedDataInspector.Value observed : SyncedDataInspector.snapshot(target)) {
            // Ids first seen after start are committed as they are, so they produce no transition
            // until they change.
            StableValue state = current.values.computeIfAbsent(observed.id(), ignored -> new StableValue(observed));
            if (same(state.committed, observed)) { state.candidate = null; state.candidateTicks = 0; continue; }
            if (state.candidate != null && same(state.candidate, observed)) {
                if (++state.candidateTicks >= STABLE_TICKS) {
                    // Backdates the transition to the candidate's first tick: a value first seen
                    // at tick 100 reaches 20 ticks at tick 119, giving 119 - 20 + 1 = 100. Health
                    // is the ratio at commit time.
                    Transition transition = new Transition(tick - STABLE_TICKS + 1, health, observed.id(), observed.type(), state.committed.value(), observed.value());
                    // committedChanges feeds score(), where values that change often rank lower.
                    current.transitions.add(transition); state.committed = observed; state.candidate = null; state.candidateTicks = 0; state.committedChanges++;
                }
            } else { state.candidate = observed; state.candidateTicks = 1; }
        }
    }

    /**
     * Unlike synced data, pose, invulnerability and effects are logged on the first tick they
     * differ, with no stability delay.
     */
    private void observeEntityState(Session current, class_1297 target, int tick, double health) {
        String pose = target.method_18376().name().toLowerCase(Locale.ROOT);
        if (!pose.equals(current.pose)) { current.events.add(new TimelineEvent(tick, health, "pose", current.pose + " -> " + pose)); current.pose = pose; }
        boolean invulnerable = target.method_5655();
        if (invulnerable != current.invulnerable) { current.events.add(new TimelineEvent(tick, health, "invulnerable", current.invulnerable + " -> " + invulnerable)); current.invulnerable = invulnerable; }
        if (target instanceof class_1309 living) {
            // Insertion order makes toString list effects in iteration order, while equals
            // compares contents only, so a reorder alone logs nothing.
            Set<class_2960> effects = new LinkedHashSet<>();
            for (class_1293 effect : living.method_6026()) effect.method_5579().method_40230().ifPresent(key -> effects.add(key.method_29177()));
            if (!effects.equals(current.effects)) { current.events.add(new TimelineEvent(tick, health, "effects", effects.toString())); current.effects = effects; }
        }
    }

    private void observeNearbyEntities(class_310 client, Session current, class_1297 target, int tick, double health) {
        Set<UUID> seen = new HashSet<>();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity == target || entity == client.field_1724 || entity.method_5858(target) > OBSERVATION_RADIUS_SQUARED) continue;
            seen.add(entity.method_5667());
            // add returns true only for an unknown UUID, so each entity is reported once while it
            // stays in range. Ticks 0 to 5 only fill the known set, so entities already around at
            // the start aren't logged as spawns.
            if (current.nearbyKnown.add(entity.method_5667()) && tick > 5) {
                class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
                current.events.add(new TimelineEvent(tick, health, "spawn", id.toString()));
            }
        }
        // Forgetting entities that left range means one that comes back is reported as a spawn
        // again.
        current.nearbyKnown.retainAll(seen);
    }

    private void drainSounds(Session current, int tick, double health) {
        for (SoundObservation observation; (observation = pendingSounds.poll()) != null && current.events.size() < MAX_EVENTS;) {
            // Distance is rounded to whole units, e.g. 12.6 becomes "(13m)".
            String detail = observation.id + " (" + Math.round(observation.distance) + "m)";
            TimelineEvent previous = current.events.isEmpty() ? null : current.events.getLast();
            // Skips a repeat when the newest event is the same sound at the same rounded distance
            // within 5 ticks; any other event in between breaks the run.
            if (previous != null && previous.kind.equals("sound") && previous.detail.equals(detail) && tick - previous.tick <= 5) continue;
            current.events.add(new TimelineEvent(tick, health, "sound", detail));
        }
    }

    private Result finish(class_310 client, boolean automatic, String reason) {
        // The session is cleared before any writing, so an IO failure still ends the recording;
        // the failure is logged and stored in the Result's error instead of being thrown.
        Session completed = session; session = null; pendingSounds.clear();
        if (completed == null) throw new IllegalStateException("No recording session");
        long endTick = client.field_1687 == null ? completed.startTick : client.field_1687.method_8510();
        List<Suggestion> suggestions = suggestions(completed);
        // sanitize keeps both parts usable in a file name, and the timestamp separates repeat
        // recordings of one entity at one-second resolution.
        String stem = "recording_" + sanitize(completed.entityId.method_12836()) + "_" + sanitize(completed.entityId.method_12832()) + "_" + STAMP.format(LocalDateTime.now());
        Path packs = folder.root().resolve("packs"), reports = folder.root().resolve("recordings");
        Path packFile = packs.resolve(stem + ".json"), reportFile = reports.resolve(stem + ".md");
        try {
            Files.createDirectories(packs); Files.createDirectories(reports);
            // Both files go through writeAtomic, so each is fully written to a temporary file
            // before it replaces the final path.
            writeAtomic(packFile, GSON.toJson(draft(completed, suggestions, stem)) + System.lineSeparator());
            writeAtomic(reportFile, report(completed, suggestions, endTick, reason));
            lastResult = new Result(packFile, reportFile, completed.entityId, completed.transitions.size(), suggestions.size(), automatic, null);
        } catch (IOException exception) {
            LOGGER.error("[{}] Could not save boss recording", BossMusic.MODID, exception);
            lastResult = new Result(packFile, reportFile, completed.entityId, completed.transitions.size(), suggestions.size(), automatic, exception.getMessage());
        }
        return lastResult;
    }

    /**
     * Groups transitions by time gap: at ticks 100, 120 and 160, the first two share a group (20 ≤
     * 30) and 160 starts a new one (40 > 30). Each group contributes its top-scoring transition,
     * each manual marker is added as it is, and the list is sorted by tick.
     */
    private static List<Suggestion> suggestions(Session completed) {
        List<List<Transition>> groups = new ArrayList<>();
        for (Transition transition : completed.transitions) {
            // The gap is measured from the group's last transition, so a chain of changes each
            // within 30 ticks stays one group however long it runs.
            if (groups.isEmpty() || transition.tick - groups.getLast().getLast().tick > GROUP_WINDOW_TICKS) groups.add(new ArrayList<>());
            groups.getLast().add(transition);
        }
        List<Suggestion> result = new ArrayList<>();
        for (List<Transition> group : groups) {
            // With equal scores Stream.max keeps the earlier transition.
            Transition best = group.stream().max(Comparator.comparingInt(value -> score(value, completed))).orElse(null);
            if (best != null) result.add(new Suggestion(best.tick, best.health, best, "stable synced-data change"));
        }
        for (Marker marker : completed.markers) result.add(new Suggestion(marker.tick, marker.health, null, "manual marker"));
        // The sort is stable, so a transition and a marker on the same tick keep transition-first
        // order.
        result.sort(Comparator.comparingInt(Suggestion::tick)); return result;
    }

    /**
     * Favours simple, rarely changing values: a base by type name, minus 12 for each committed
     * change beyond the first. A boolean that changed 3 times scores 100 - 24 = 76, below an int
     * that changed once at 80.
     */
    private static int score(Transition transition, Session completed) {
        StableValue state = completed.values.get(transition.dataId); int changes = state == null ? 1 : state.committedChanges;
        int typeScore = switch (transition.type.toLowerCase(Locale.ROOT)) {
            case "boolean" -> 100; case "int", "integer", "byte", "short", "long" -> 80; case "string", "component", "pose" -> 55; default -> 35;
        }; return typeScore - Math.max(0, changes - 1) * 12;
    }

    private static JsonObject draft(Session completed, List<Suggestion> suggestions, String stem) {
        JsonObject root = new JsonObject(); root.addProperty("$schema", "../bossmusic-pack.schema.json");
        JsonObject pack = new JsonObject(); pack.addProperty("id", stem); pack.addProperty("name", "Recorded " + completed.entityId);
        pack.addProperty("author", "Boss Music Audio Studio"); pack.addProperty("version", "1.0.0");
        pack.addProperty("description", "Generated from a live recording. Review audio paths and phase detectors before enabling."); pack.addProperty("license", "Set the license for your audio files"); pack.addProperty("enabled", false); root.add("pack", pack);
        JsonArray rules = new JsonArray();
        rules.add(rule(completed.entityId, "phase_1", 100, null, null, "recorded/" + sanitize(completed.entityId.method_12832()) + "/phase_1.ogg"));
        int phase = 2;
        // phase is read three times in argument order before the last read increments it, so one
        // rule's id, priority and file share a number; priority rises by 10 per phase (phase_2
        // 120, phase_3 130). Only marker suggestions get a health threshold; transition
        // suggestions get a synced_data detector.
        for (Suggestion suggestion : suggestions) rules.add(rule(completed.entityId, "phase_" + phase, 100 + phase * 10, suggestion.transition, suggestion.transition == null ? suggestion.health : null, "recorded/" + sanitize(completed.entityId.method_12832()) + "/phase_" + (phase++) + ".ogg"));
        root.add("rules", rules); return root;
    }

    /**
     * phase_1 passes neither detector, so its when block holds only entity and radius.
     */
    private static JsonObject rule(class_2960 entity, String id, int priority, @Nullable Transition transition, @Nullable Double healthBelow, String audioFile) {
        JsonObject rule = new JsonObject(); rule.addProperty("id", id); rule.addProperty("priority", priority); rule.addProperty("exclusive_group", "main_music"); rule.addProperty("activation_delay_seconds", 1);
        JsonObject when = new JsonObject(); when.addProperty("entity", entity.toString()); when.addProperty("radius", 64);
        // Adds a 0.01 margin and clamps to 0.01–0.99: a marker at 0.50 gives 0.51, one at 0.995
        // gives 0.99, one at 0 gives 0.01. NaN health adds no threshold.
        if (healthBelow != null && !Double.isNaN(healthBelow)) when.addProperty("health_below", Math.min(0.99, Math.max(0.01, healthBelow + 0.01)));
        if (transition != null) { JsonObject data = new JsonObject(); data.addProperty("data_id", transition.dataId); data.addProperty("type", transition.type); data.addProperty("equals", transition.to); when.add("synced_data", data); }
        // Only later phases get an intro stinger path built from the rule id, e.g.
        // phase_2_intro.ogg.
        rule.add("when", when); JsonObject audio = new JsonObject(); audio.addProperty("body", audioFile); if (!id.equals("phase_1")) audio.addProperty("stinger", "recorded/" + sanitize(entity.method_12832()) + "/" + id + "_intro.ogg");
        audio.addProperty("mode", "loop"); audio.addProperty("fade_in", 40); audio.addProperty("fade_out", 60); audio.addProperty("mute_other_music", true); audio.addProperty("subtitle", entity + " — " + id.replace('_', ' ')); rule.add("audio", audio); return rule;
    }

    private static String report(Session completed, List<Suggestion> suggestions, long endTick, String reason) {
        StringBuilder out = new StringBuilder();
        out.append("# Boss Music recording — `").append(completed.entityId).append("`\n\n");
        // e.g. 1230 ticks print as "61.5 seconds".
        out.append("- Duration: ").append(String.format(Locale.ROOT, "%.1f", (endTick - completed.startTick) / 20.0)).append(" seconds\n");
        out.append("- Completion: ").append(reason).append('\n');
        // When no health was ever read, both bounds stay infinite and percent prints n/a.
        out.append("- Health range observed: ").append(percent(completed.maximumHealth)).append(" → ").append(percent(completed.minimumHealth)).append('\n');
        out.append("- Stable synchronized transitions: ").append(completed.transitions.size()).append('\n');
        out.append("- Suggested phases: ").append(suggestions.size()).append("\n\n");
        out.append("The generated pack is disabled intentionally. Replace every placeholder `.ogg`, review the detectors in Audio Studio, then enable it.\n\n");
        out.append("## Suggested phases\n\n| Time | Health | Detector | Confidence basis |\n|---:|---:|---|---|\n");
        for (Suggestion suggestion : suggestions) {
            out.append('|').append(seconds(suggestion.tick)).append('|').append(percent(suggestion.health)).append('|');
            if (suggestion.transition == null) out.append("health threshold");
            else out.append("data[").append(suggestion.transition.dataId).append("] ").append(escape(suggestion.transition.type)).append(" = `").append(escape(suggestion.transition.to)).append('`');
            out.append('|').append(suggestion.reason).append("|\n");
        }
        out.append("\n## All stable synchronized changes\n\n| Time | Health | Data | Type | From | To |\n|---:|---:|---:|---|---|---|\n");
        for (Transition value : completed.transitions) out.append('|').append(seconds(value.tick)).append('|').append(percent(value.health)).append('|').append(value.dataId).append('|').append(escape(value.type)).append('|').append('`').append(escape(value.from)).append("`|`").append(escape(value.to)).append("`|\n");
        out.append("\n## Timeline observations\n\n| Time | Health | Kind | Detail |\n|---:|---:|---|---|\n");
        for (TimelineEvent event : completed.events) out.append('|').append(seconds(event.tick)).append('|').append(percent(event.health)).append('|').append(event.kind).append('|').append(escape(event.detail)).append("|\n");
        return out.toString();
    }

    /**
     * Writes a sibling ".tmp" file, then moves it over the target, retrying without ATOMIC_MOVE
     * when the file system rejects that option; REPLACE_EXISTING on both moves lets an existing
     * file be overwritten.
     */
    private static void writeAtomic(Path target, String content) throws IOException {
        Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(temporary, content, StandardCharsets.UTF_8);
        try { Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException ignored) { Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING); }
    }

    /**
     * Scans every entity of the world on each call; returns null without a world or when no entity
     * has the UUID.
     */
    private static @Nullable class_1297 findTarget(class_310 client, UUID uuid) {
        if (client.field_1687 == null) return null;
        for (class_1297 entity : client.field_1687.method_18112()) if (entity.method_5667().equals(uuid)) return entity;
        return null;
    }
    /**
     * NaN for non-living entities or a non-positive maximum, which also avoids dividing by zero;
     * callers treat NaN as no reading.
     */
    private static double healthRatio(class_1297 entity) { return entity instanceof class_1309 living && living.method_6063() > 0.0f ? living.method_6032() / living.method_6063() : Double.NaN; }
    /**
     * Type and value must both match, so a type change with the same text still counts as a
     * change.
     */
    private static boolean same(SyncedDataInspector.Value left, SyncedDataInspector.Value right) { return left.type().equals(right.type()) && left.value().equals(right.value()); }
    /**
     * Lowercases, then replaces each run of characters outside a-z, 0-9, underscore, dot and dash
     * with one underscore: "My Boss!" becomes "my_boss_".
     */
    private static String sanitize(String value) { return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]+", "_"); }
    /**
     * Covers the infinite bounds left when no health was seen; 0.5 prints "50.0%".
     */
    private static String percent(double value) { return Double.isNaN(value) || Double.isInfinite(value) ? "n/a" : String.format(Locale.ROOT, "%.1f%%", value * 100.0); }
    private static String seconds(int ticks) { return String.format(Locale.ROOT, "%.1fs", ticks / 20.0); }
    /**
     * A pipe would split a Markdown table cell, a newline would end the row, and a backtick would
     * close the code spans around values.
     */
    private static String escape(String value) { return value.replace("|", "\\|").replace("\n", " ").replace("`", "'"); }
    /**
     * Sends a translatable message to field_1724, choosing the finished or failed key by whether
     * the result carries an error; does nothing while field_1724 is null.
     */
    private static void notifyFinished(class_310 client, Result result) {
        if (client.field_1724 == null) return;
        if (result.error == null) client.field_1724.method_7353(class_2561.method_43469("command.bossmusic.record.finished", result.entity, result.suggestions, result.packFile.getFileName().toString()), false);
        else client.field_1724.method_7353(class_2561.method_43469("command.bossmusic.record.failed", result.error), false);
    }

    private static final class Session {
        /**
         * pose and invulnerable hold the last logged values, missingTicks counts consecutive
         * absent ticks, and the health bounds start at opposite infinities so the first real
         * reading sets both.
         */
        private final class_2960 entityId; private final UUID uuid; private final long startTick; private final Map<Integer, StableValue> values = new LinkedHashMap<>(); private final List<Transition> transitions = new ArrayList<>(); private final List<Marker> markers = new ArrayList<>(); private final List<TimelineEvent> events = new ArrayList<>(); private final Set<UUID> nearbyKnown = new HashSet<>(); private Set<class_2960> effects = Set.of(); private String pose; private boolean invulnerable; private int missingTicks; private double minimumHealth = Double.POSITIVE_INFINITY; private double maximumHealth = Double.NEGATIVE_INFINITY;
        /**
         * Seeds values with every synced entry present at start as committed, so starting values
         * never count as transitions.
         */
        private Session(class_1297 target, long startTick) { this.entityId = class_7923.field_41177.method_10221(target.method_5864()); this.uuid = target.method_5667(); this.startTick = startTick; this.pose = target.method_18376().name().toLowerCase(Locale.ROOT); this.invulnerable = target.method_5655(); for (SyncedDataInspector.Value value : SyncedDataInspector.snapshot(target)) values.put(value.id(), new StableValue(value)); }
    }
    /**
     * committed is the accepted value, candidate a differing value timed by candidateTicks, and
     * committedChanges counts accepted transitions for scoring.
     */
    private static final class StableValue { private SyncedDataInspector.Value committed; private @Nullable SyncedDataInspector.Value candidate; private int candidateTicks; private int committedChanges; private StableValue(SyncedDataInspector.Value committed) { this.committed = committed; } }
    private record Transition(int tick, double health, int dataId, String type, String from, String to) {}
    private record Marker(int tick, double health, String reason) {}
    private record TimelineEvent(int tick, double health, String kind, String detail) {}
    private record Suggestion(int tick, double health, @Nullable Transition transition, String reason) {}
    private record SoundObservation(class_2960 id, double distance) {}
    public record StartResult(boolean started, String message, @Nullable class_2960 entity) {}
    public record Status(boolean active, @Nullable class_2960 entity, int ticks, int transitions, int markers, int events) {}
    public record Result(Path packFile, Path reportFile, class_2960 entity, int transitions, int suggestions, boolean automatic, @Nullable String error) {}
}
