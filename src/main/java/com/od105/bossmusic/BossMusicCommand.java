/*
 * Registers the client-side /bossmusic command tree and implements each subcommand as a handler
 * that reads state from BossMusicClient and its managers and answers with coloured chat feedback.
 * Handlers return 1 when the command ran and 0 for some handled failures, such as a missing world,
 * an unknown rule or a recording that could not start or finish. The debug scan, debug values and
 * record start handlers find their target through lookedAtEntity, a ray cast from the camera.
 * Debug scan and debug clear share one static baseline snapshot, so the working order is scan, let
 * the boss change phase, then scan again to see which synchronized values moved.
 */
package com.od105.bossmusic;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_7923;
import net.minecraft.class_9302;

public final class BossMusicCommand {
    /**
     * Largest distance, in blocks, for the here listing; the reply texts in here spell out 32
     * themselves, so they must be edited together with this value.
     */
    private static final double SCAN_RADIUS = 32.0;
    /**
     * Length of the targeting ray in lookedAtEntity; the noDebugTarget message repeats 64 as text.
     */
    private static final double DEBUG_RAY_DISTANCE = 64.0;
    /**
     * Used only by phaseJson; a default Gson writes compact single-line JSON, which is what ends
     * up on the clipboard and in the hover text.
     */
    private static final Gson GSON = new Gson();

    /**
     * One debug scan result: entityType decides whether a later scan is compared or replaces the
     * baseline, while a differing uuid only triggers a warning.
     */
    private record DebugSnapshot(class_2960 entityType, UUID uuid, List<SyncedDataInspector.Value> values) {
    }

    /**
     * Null until the first debug scan and again after debug clear; being static, it survives
     * between command runs and is shared by every scan.
     */
    @Nullable
    private static DebugSnapshot previousDebugSnapshot;

    private BossMusicCommand() {
    }

    /**
     * Bare "debug" runs debugScan exactly like "debug scan". The simulate argument is parsed as an
     * identifier, and its suggestions read the rule pack ids each time they are requested, so a
     * reload changes them without registering again.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("bossmusic")
                .then(ClientCommandManager.literal("reload").executes(BossMusicCommand::reload))
                .then(ClientCommandManager.literal("here").executes(BossMusicCommand::here))
                .then(ClientCommandManager.literal("book").executes(BossMusicCommand::book))
                .then(ClientCommandManager.literal("structure").executes(BossMusicCommand::structure))
                .then(ClientCommandManager.literal("validate").executes(BossMusicCommand::validate))
                .then(ClientCommandManager.literal("studio").executes(BossMusicCommand::studio))
                .then(ClientCommandManager.literal("record")
                        .then(ClientCommandManager.literal("start").executes(BossMusicCommand::recordStart))
                        .then(ClientCommandManager.literal("mark").executes(BossMusicCommand::recordMark))
                        .then(ClientCommandManager.literal("status").executes(BossMusicCommand::recordStatus))
                        .then(ClientCommandManager.literal("stop").executes(BossMusicCommand::recordStop))
                        .then(ClientCommandManager.literal("cancel").executes(BossMusicCommand::recordCancel)))
                .then(ClientCommandManager.literal("simulate")
                        .then(ClientCommandManager.argument("rule", class_2232.method_9441())
                                .suggests((context, builder) -> class_2172.method_9270(
                                        BossMusicClient.rulePacks().byId().keySet(), builder))
                                .executes(BossMusicCommand::simulate)))
                .then(ClientCommandManager.literal("stoprule").executes(BossMusicCommand::stopRule))
                .then(ClientCommandManager.literal("debug").executes(BossMusicCommand::debugScan)
                        .then(ClientCommandManager.literal("audio").executes(BossMusicCommand::debugAudio))
                        .then(ClientCommandManager.literal("scan").executes(BossMusicCommand::debugScan))
                        .then(ClientCommandManager.literal("values").executes(BossMusicCommand::debugValues))
                        .then(ClientCommandManager.literal("clear").executes(BossMusicCommand::debugClear))));
    }

    /**
     * Reloads configuration first and stops current music afterwards, so the track count printed
     * reflects the new tracks. A full client resource reload is requested only when reload reports
     * that music files changed.
     */
    private static int reload(CommandContext<FabricClientCommandSource> context) {
        boolean filesChanged = BossMusicClient.reload();
        BossMusicClient.stopMusic();
        int count = BossMusicClient.tracks().byEntity().size();
        reply(context, class_2561.method_43470(count + " track(s) loaded").method_27692(class_124.field_1060));
        if (filesChanged) {
            reply(context, class_2561.method_43470("Music files changed, reloading resources...")
                    .method_27692(class_124.field_1080));
            class_310.method_1551().method_1521();
        }
        return 1;
    }

    /**
     * Lists entity types near the player, one line per type, sorted by the distance of that type's
     * closest living entity. Returns 0 without a reply when there is no world or player.
     */
    private static int here(CommandContext<FabricClientCommandSource> context) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return 0;
        }
        Map<class_2960, Double> nearest = new LinkedHashMap<>();
        for (class_1297 entity : minecraft.field_1687.method_18112()) {
            if (entity == minecraft.field_1724 || !entity.method_5805()) {
                continue;
            }
            // The distance helper returns a squared distance, so the root is taken before
            // comparing with the radius and before printing.
            double distance = Math.sqrt(entity.method_5858(minecraft.field_1724));
            if (distance > SCAN_RADIUS) {
                continue;
            }
            class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
            // Merging with Math::min keeps one entry per type: two zombies at 10 and 25 blocks
            // leave a single zombie entry of 10, shown as "10m".
            nearest.merge(id, distance, Math::min);
        }
        if (nearest.isEmpty()) {
            reply(context, class_2561.method_43470("Nothing within 32 blocks").method_27692(class_124.field_1080));
            return 1;
        }
        reply(context, class_2561.method_43470("Entities within 32 blocks:").method_27692(class_124.field_1065));
        nearest.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(entry -> {
            boolean configured = BossMusicClient.tracks().byEntity().containsKey(entry.getKey());
            reply(context, class_2561.method_43470("  " + entry.getKey())
                    .method_27692(configured ? class_124.field_1060 : class_124.field_1068)
                    .method_10852(class_2561.method_43470("  " + Math.round(entry.getValue()) + "m"
                            + (configured ? "  (has a track)" : "")).method_27692(class_124.field_1063)));
        });
        return 1;
    }

    /**
     * Prints a count summary, then up to 40 issues. Anything that is not ERROR counts as a
     * warning; the summary is green with no issues, yellow with only warnings, and red once any
     * error exists.
     */
    private static int validate(CommandContext<FabricClientCommandSource> context) {
        RulePackList packs = BossMusicClient.rulePacks();
        List<RuleValidationIssue> issues = packs.issues();
        long errors = issues.stream().filter(issue -> issue.severity() == RuleValidationIssue.Severity.ERROR).count();
        long warnings = issues.size() - errors;
        reply(context, class_2561.method_43469("command.bossmusic.validate.summary",
                        packs.rules().size(), errors, warnings)
                .method_27692(errors == 0 ? (warnings == 0 ? class_124.field_1060 : class_124.field_1054)
                        : class_124.field_1061));
        for (RuleValidationIssue issue : issues.stream().limit(40).toList()) {
            reply(context, class_2561.method_43470("  " + issue).method_27692(
                    issue.severity() == RuleValidationIssue.Severity.ERROR ? class_124.field_1061 : class_124.field_1054));
        }
        // With 45 issues, 40 lines are printed and this adds "...and 5 more".
        if (issues.size() > 40) {
            reply(context, class_2561.method_43470("  ...and " + (issues.size() - 40) + " more; see latest.log")
                    .method_27692(class_124.field_1080));
        }
        if (issues.isEmpty()) {
            reply(context, class_2561.method_43471("command.bossmusic.validate.ok").method_27692(class_124.field_1080));
        }
        return 1;
    }

    /**
     * force returning false means the id did not resolve to a known rule; that case reports the id
     * in red and returns 0.
     */
    private static int simulate(CommandContext<FabricClientCommandSource> context) {
        class_2960 id = context.getArgument("rule", class_2960.class);
        if (!BossMusicClient.ruleManager().force(id)) {
            reply(context, class_2561.method_43469("command.bossmusic.simulate.unknown", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }
        reply(context, class_2561.method_43469("command.bossmusic.simulate.started", id)
                .method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Clears any forced rule without checking whether one was active, so the stopped message
     * appears either way.
     */
    private static int stopRule(CommandContext<FabricClientCommandSource> context) {
        BossMusicClient.ruleManager().clearForced();
        reply(context, class_2561.method_43471("command.bossmusic.simulate.stopped")
                .method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Opening the studio is handed to the client's executor instead of being called directly from
     * the command handler.
     */
    private static int studio(CommandContext<FabricClientCommandSource> context) {
        class_310.method_1551().execute(BossMusicClient::openStudio);
        return 1;
    }

    /**
     * Needs an entity under the crosshair. On failure the message argument is the recorder's error
     * text when the result carries no entity, otherwise the entity; only a started recording
     * returns 1.
     */
    private static int recordStart(CommandContext<FabricClientCommandSource> context) {
        class_310 minecraft = class_310.method_1551();
        class_1297 entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 0;
        }
        BossRecordingManager.StartResult result = BossMusicClient.recorder().start(minecraft, entity);
        reply(context, class_2561.method_43469(result.started() ? "command.bossmusic.record.started" : "command.bossmusic.record.start_failed",
                        result.entity() == null ? result.message() : result.entity())
                .method_27692(result.started() ? class_124.field_1060 : class_124.field_1061));
        return result.started() ? 1 : 0;
    }

    /**
     * A false result from mark is reported as no active recording and returns 0.
     */
    private static int recordMark(CommandContext<FabricClientCommandSource> context) {
        boolean marked = BossMusicClient.recorder().mark(class_310.method_1551());
        reply(context, class_2561.method_43471(marked ? "command.bossmusic.record.marked" : "command.bossmusic.record.not_active")
                .method_27692(marked ? class_124.field_1060 : class_124.field_1061));
        return marked ? 1 : 0;
    }

    /**
     * Elapsed time assumes 20 ticks per second: 250 ticks prints "12.5". Unlike mark, an inactive
     * recorder still returns 1.
     */
    private static int recordStatus(CommandContext<FabricClientCommandSource> context) {
        BossRecordingManager.Status status = BossMusicClient.recorder().status(class_310.method_1551());
        if (!status.active()) {
            reply(context, class_2561.method_43471("command.bossmusic.record.not_active")
                    .method_27692(class_124.field_1080));
            return 1;
        }
        reply(context, class_2561.method_43469("command.bossmusic.record.status", status.entity(),
                        String.format(Locale.ROOT, "%.1f", status.ticks() / 20.0),
                        status.transitions(), status.markers(), status.events())
                .method_27692(class_124.field_1075));
        return 1;
    }

    /**
     * A null result means nothing was being recorded, and a non-null error means the stop failed;
     * both return 0. Only a successful stop reports the entity, suggestion count and pack file
     * name, then opens the studio.
     */
    private static int recordStop(CommandContext<FabricClientCommandSource> context) {
        BossRecordingManager.Result result = BossMusicClient.recorder().stop(class_310.method_1551());
        if (result == null) {
            reply(context, class_2561.method_43471("command.bossmusic.record.not_active")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        if (result.error() != null) {
            reply(context, class_2561.method_43469("command.bossmusic.record.failed", result.error())
                    .method_27692(class_124.field_1061));
            return 0;
        }
        reply(context, class_2561.method_43469("command.bossmusic.record.finished", result.entity(),
                        result.suggestions(), result.packFile().getFileName().toString())
                .method_27692(class_124.field_1060));
        class_310.method_1551().execute(BossMusicClient::openStudio);
        return 1;
    }

    /**
     * Returns 1 whether or not a recording was cancelled; only the message and colour differ.
     */
    private static int recordCancel(CommandContext<FabricClientCommandSource> context) {
        boolean cancelled = BossMusicClient.recorder().cancel();
        reply(context, class_2561.method_43471(cancelled ? "command.bossmusic.record.cancelled"
                        : "command.bossmusic.record.not_active")
                .method_27692(cancelled ? class_124.field_1054 : class_124.field_1080));
        return 1;
    }

    /**
     * Two sections: the state of each active exclusive group, then each rule's current evaluation.
     * The second section is skipped, with a note, when the manager holds no evaluations at all.
     */
    private static int debugAudio(CommandContext<FabricClientCommandSource> context) {
        UnifiedAudioManager manager = BossMusicClient.ruleManager();
        Map<String, UnifiedAudioManager.DebugGroup> groups = manager.debugGroups();
        reply(context, class_2561.method_43471("command.bossmusic.debug_audio.header")
                .method_27692(class_124.field_1075));
        if (groups.isEmpty()) {
            reply(context, class_2561.method_43471("command.bossmusic.debug_audio.none")
                    .method_27692(class_124.field_1080));
        } else {
            // The interval part appears only while intervalTicks is positive, shown in seconds: 70
            // ticks prints "interval_left=3.5s".
            groups.forEach((group, state) -> reply(context, class_2561.method_43470(
                            "  [" + group + "] " + state.rule() + " p=" + state.priority() + " stage=" + state.stage()
                                    + " file=" + state.file() + " mode=" + state.mode()
                                    + (state.intervalTicks() > 0 ? " interval_left=" + String.format(
                                    Locale.ROOT, "%.1fs", state.intervalTicks() / 20.0) : ""))
                    .method_27692(class_124.field_1060)));
        }
        Map<class_2960, RuleEvaluation> evaluations = manager.evaluations();
        if (evaluations.isEmpty()) {
            reply(context, class_2561.method_43471("command.bossmusic.debug_audio.no_rules")
                    .method_27692(class_124.field_1063));
            return 1;
        }
        reply(context, class_2561.method_43471("command.bossmusic.debug_audio.candidates")
                .method_27692(class_124.field_1065));
        // Only the first 30 rules in pack order are listed, and the rest are dropped without a
        // note. The delay column shows matching ticks so far against the activation delay, for
        // example "delay=15/40".
        for (AudioRule rule : BossMusicClient.rulePacks().rules().stream().limit(30).toList()) {
            RuleEvaluation evaluation = evaluations.get(rule.id());
            // A rule with no evaluation counts as not matching and is labelled "not evaluated"
            // instead of showing a trace.
            boolean matches = evaluation != null && evaluation.matches();
            // The first non-passing trace line explains why the rule does not match.
            String evidence = evaluation == null ? "not evaluated" : evaluation.trace().stream()
                    .filter(line -> !line.startsWith("PASS "))
                    .findFirst().orElse(matches ? "all conditions pass" : "condition failed");
            reply(context, class_2561.method_43470("  " + (matches ? "✓ " : "× ") + rule.id()
                            + " [" + rule.exclusiveGroup() + "] p=" + rule.priority()
                            + " delay=" + manager.matchingTicks(rule.id()) + "/" + rule.activationDelayTicks()
                            + " cooldown=" + manager.cooldown(rule.id()) + " — " + evidence)
                    .method_27692(matches ? class_124.field_1068 : class_124.field_1063));
        }
        return 1;
    }

    /**
     * Prints the values a held written book supplies for configuration. A missing book still
     * returns 1 after the red hint.
     */
    private static int book(CommandContext<FabricClientCommandSource> context) {
        class_310 minecraft = class_310.method_1551();
        class_9302 content = BookNarrationManager.heldBook(minecraft);
        if (content == null) {
            reply(context, class_2561.method_43470("Hold a signed/written book in either hand and run this command again.")
                    .method_27692(class_124.field_1061));
            return 1;
        }
        // The client's text-filter setting chooses which variant of the stored title is printed;
        // author and page count are printed as stored.
        boolean filtered = minecraft.method_33883();
        reply(context, class_2561.method_43470("Written book configuration values:")
                .method_27692(class_124.field_1065));
        reply(context, class_2561.method_43470("  title: " + content.comp_2419().method_57140(filtered))
                .method_27692(class_124.field_1068));
        reply(context, class_2561.method_43470("  author: " + content.comp_2420())
                .method_27692(class_124.field_1068));
        reply(context, class_2561.method_43470("  pages: " + content.comp_2422().size())
                .method_27692(class_124.field_1080));
        return 1;
    }

    /**
     * Exact structure detection depends on the server side; without it the command explains and
     * stops. A null current structure means the player is inside none of the configured
     * structures.
     */
    private static int structure(CommandContext<FabricClientCommandSource> context) {
        if (!BossMusicClient.structureServerAvailable()) {
            reply(context, class_2561.method_43470("Exact structure detection is unavailable: the server also needs Boss Music.")
                    .method_27692(class_124.field_1061));
            return 1;
        }
        class_2960 current = BossMusicClient.currentStructure();
        if (current == null) {
            reply(context, class_2561.method_43470("You are not inside any structure listed in your active Boss Music config.")
                    .method_27692(class_124.field_1080));
        } else {
            reply(context, class_2561.method_43470("Current configured structure: " + current)
                    .method_27692(class_124.field_1075));
        }
        return 1;
    }

    /**
     * Debug scan flow: the first scan, or a scan of a different entity type, only stores a
     * baseline. A later scan of the same type lists each synchronized value whose type or value
     * differs from the baseline, then makes the current snapshot the new baseline, so every scan
     * compares with the one just before it, not with the first.
     */
    private static int debugScan(CommandContext<FabricClientCommandSource> context) {
        class_310 minecraft = class_310.method_1551();
        class_1297 entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 1;
        }
        DebugSnapshot current = snapshot(entity);
        printEntitySummary(context, entity);
        if (previousDebugSnapshot == null || !previousDebugSnapshot.entityType().equals(current.entityType())) {
            if (previousDebugSnapshot != null) {
                reply(context, class_2561.method_43470("The entity type changed; the old baseline was replaced.")
                        .method_27692(class_124.field_1054));
            }
            previousDebugSnapshot = current;
            reply(context, class_2561.method_43470("Baseline saved. Scan this entity again after its phase changes.")
                    .method_27692(class_124.field_1060));
            reply(context, class_2561.method_43470("Use /bossmusic debug values to inspect every current value.")
                    .method_27692(class_124.field_1063));
            return 1;
        }
        if (!previousDebugSnapshot.uuid().equals(current.uuid())) {
            reply(context, class_2561.method_43470("Comparing a different instance of the same entity type.")
                    .method_27692(class_124.field_1054));
        }
        // Index the baseline by data id; if an id occurs twice, the later entry wins.
        Map<Integer, SyncedDataInspector.Value> before = byId(previousDebugSnapshot.values());
        int changes = 0;
        reply(context, class_2561.method_43470("Synchronized values changed since the previous scan:")
                .method_27692(class_124.field_1065));
        for (SyncedDataInspector.Value value : current.values()) {
            SyncedDataInspector.Value old = before.get(value.id());
            // Ids missing from the baseline are skipped, and because the loop runs over the
            // current values, ids that disappeared since the baseline are never reported either.
            if (old == null || (old.type().equals(value.type()) && old.value().equals(value.value()))) {
                continue;
            }
            changes++;
            reply(context, copyableValue(value, "  data[" + value.id() + "] " + value.type()
                    + ": " + old.value() + " -> " + value.value()));
        }
        // Zero changes still replaces the baseline below, so the next scan compares against this
        // unchanged state.
        if (changes == 0) {
            reply(context, class_2561.method_43470("  No synchronized value changed. The phase may be health-based or server-only.")
                    .method_27692(class_124.field_1080));
        } else {
            reply(context, class_2561.method_43470("Click a changed line to copy a ready-to-paste phase JSON block.")
                    .method_27692(class_124.field_1060));
            reply(context, class_2561.method_43470("Choose a value that stays fixed throughout the phase; animation counters are poor detectors.")
                    .method_27692(class_124.field_1063));
        }
        previousDebugSnapshot = current;
        return 1;
    }

    /**
     * Lists every current synchronized value as a clickable line; it reads the entity directly and
     * leaves the debug baseline untouched.
     */
    private static int debugValues(CommandContext<FabricClientCommandSource> context) {
        class_310 minecraft = class_310.method_1551();
        class_1297 entity = lookedAtEntity(minecraft);
        if (entity == null) {
            noDebugTarget(context);
            return 1;
        }
        printEntitySummary(context, entity);
        reply(context, class_2561.method_43470("Current synchronized values (click one to copy JSON):")
                .method_27692(class_124.field_1065));
        for (SyncedDataInspector.Value value : SyncedDataInspector.snapshot(entity)) {
            reply(context, copyableValue(value, "  data[" + value.id() + "] " + value.type()
                    + " = " + value.value()));
        }
        return 1;
    }

    /**
     * After clearing, the next debug scan stores a fresh baseline instead of comparing.
     */
    private static int debugClear(CommandContext<FabricClientCommandSource> context) {
        previousDebugSnapshot = null;
        reply(context, class_2561.method_43470("Boss phase debug baseline cleared.")
                .method_27692(class_124.field_1060));
        return 1;
    }

    /**
     * Shared header for the debug commands: registry id, display name, runtime class, health when
     * available, and the phase the configured track would pick now.
     */
    private static void printEntitySummary(CommandContext<FabricClientCommandSource> context, class_1297 entity) {
        class_2960 entityId = class_7923.field_41177.method_10221(entity.method_5864());
        reply(context, class_2561.method_43470("Boss Music debug: " + entityId)
                .method_27692(class_124.field_1075));
        reply(context, class_2561.method_43470("  Name: " + entity.method_5477().getString()
                        + " | class: " + entity.getClass().getName())
                .method_27692(class_124.field_1080));
        // The health line needs a living entity with a positive maximum, which also keeps the
        // division below from dividing by zero; 150 of 300 prints "(50.00%)".
        if (entity instanceof class_1309 living && living.method_6063() > 0) {
            double ratio = living.method_6032() / living.method_6063();
            reply(context, class_2561.method_43470(String.format(Locale.ROOT,
                            "  Health: %.1f / %.1f (%.2f%%)", living.method_6032(), living.method_6063(), ratio * 100.0))
                    .method_27692(class_124.field_1080));
        }
        Track track = BossMusicClient.tracks().byEntity().get(entityId);
        if (track == null) {
            reply(context, class_2561.method_43470("  Configured phase: no track configured for this entity")
                    .method_27692(class_124.field_1063));
        } else {
            // The printed phase is the result of phaseFor plus 2, out of phases().size() + 1: for
            // a track with 2 phases, a result of -1 prints "1 of 3" and 0 prints "2 of 3".
            int phase = BossMusicManager.phaseFor(entity, track);
            reply(context, class_2561.method_43470("  Configured phase detected now: " + (phase + 2)
                            + " of " + (track.phases().size() + 1))
                    .method_27692(class_124.field_1076));
        }
    }

    /**
     * Builds the underlined line used by debug scan and debug values: the click event carries the
     * phase JSON for copying, and the hover text previews the same JSON.
     */
    private static class_2561 copyableValue(SyncedDataInspector.Value value, String label) {
        String json = phaseJson(value);
        return class_2561.method_43470(label).method_27694(style -> style.method_10977(class_124.field_1068)
                .method_30938(true)
                .method_10958(new class_2558(class_2558.class_2559.field_21462, json))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                        class_2561.method_43470("Copy phase JSON:\n" + json))));
    }

    /**
     * Produces a phase template whose "when" block matches this data id, type and current value,
     * with one music and one voice file entry:
     * {"when":{"data_id":…,"type":…,"equals":…},"music":["phase_music.ogg"],"voice":["phase_intro.ogg"]}.
     */
    private static String phaseJson(SyncedDataInspector.Value value) {
        JsonObject when = new JsonObject();
        when.addProperty("data_id", value.id());
        when.addProperty("type", value.type());
        when.addProperty("equals", value.value());
        JsonObject phase = new JsonObject();
        phase.add("when", when);
        JsonArray music = new JsonArray();
        music.add("phase_music.ogg");
        phase.add("music", music);
        JsonArray voice = new JsonArray();
        voice.add("phase_intro.ogg");
        phase.add("voice", voice);
        return GSON.toJson(phase);
    }

    /**
     * Finds the entity the camera looks at within DEBUG_RAY_DISTANCE, or null when there is no
     * world, no player or no hit. The camera entity falls back to the player when unset.
     */
    @Nullable
    static class_1297 lookedAtEntity(class_310 minecraft) {
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return null;
        }
        class_1297 camera = minecraft.method_1560();
        if (camera == null) {
            camera = minecraft.field_1724;
        }
        // Both start and direction come from the camera at partial tick 1.0, and the ray's far end
        // is start plus direction scaled by the ray distance.
        class_243 start = camera.method_5836(1.0F);
        class_243 view = camera.method_5828(1.0F);
        class_243 end = start.method_1019(view.method_1021(DEBUG_RAY_DISTANCE));
        // Shorten the entity ray to the first block in the way.
        class_239 blockHit = camera.method_5745(DEBUG_RAY_DISTANCE, 1.0F, false);
        // Only a block ray that actually hits something moves the end point; a miss keeps the full
        // 64-block ray.
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            end = blockHit.method_17784();
        }
        // The candidate search box is the camera's bounding box stretched along the whole ray and
        // grown by one block, so entities near the line are considered before the exact
        // intersection test.
        class_238 search = camera.method_5829()
                .method_18804(end.method_1020(start))
                .method_1014(1.0);
        // The filter skips the local player and keeps only entities that are alive, not spectators
        // and hittable; the last argument is the squared ray length, which caps the hit distance
        // at the shortened end point.
        class_3966 hit = class_1675.method_18075(camera, start, end, search,
                candidate -> candidate != minecraft.field_1724 && candidate.method_5805()
                        && !candidate.method_7325() && candidate.method_5863(),
                start.method_1025(end));
        if (hit == null) {
            return null;
        }
        // The raw hit goes through PortPlatform.parentEntity, so callers receive whatever entity
        // that returns rather than the hit itself.
        return PortPlatform.parentEntity(hit.method_17782());
    }

    /**
     * Captures the registry id, UUID and current synchronized values together so a later scan can
     * compare against them.
     */
    private static DebugSnapshot snapshot(class_1297 entity) {
        return new DebugSnapshot(class_7923.field_41177.method_10221(entity.method_5864()),
                entity.method_5667(), SyncedDataInspector.snapshot(entity));
    }

    /**
     * Maps each value by its data id; a duplicate id overwrites the earlier value.
     */
    private static Map<Integer, SyncedDataInspector.Value> byId(List<SyncedDataInspector.Value> values) {
        Map<Integer, SyncedDataInspector.Value> result = new HashMap<>();
        values.forEach(value -> result.put(value.id(), value));
        return result;
    }

    /**
     * Shared reply for every command that needs a looked-at entity and found none.
     */
    private static void noDebugTarget(CommandContext<FabricClientCommandSource> context) {
        reply(context, class_2561.method_43470("Look directly at an entity within 64 blocks and run the command again.")
                .method_27692(class_124.field_1061));
    }

    /**
     * Every reply goes to the command source's feedback channel, which only the local player sees.
     */
    private static void reply(CommandContext<FabricClientCommandSource> context, class_2561 message) {
        context.getSource().sendFeedback(message);
    }
}
