/*
 * Keeps static client-side state for custom music, narration, recording and rule packs, all built
 * around one shared MusicFolder. init scans that folder and loads every list from it, so it must
 * run before tick, reload or addPacks rely on loaded data. tick runs the recorder, applies
 * configuration changes, then lets rule groups decide whether the boss, structure and narration
 * managers play or are stopped. Server hooks (joined, disconnected, structuresChanged, serverCue)
 * keep the structure subscription and the current structures up to date.
 */
package com.od105.bossmusic;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

public final class BossMusicClient {
    private static final MusicFolder FOLDER = new MusicFolder();
    private static final TrackList TRACKS = new TrackList();
    private static final BookNarrationList BOOKS = new BookNarrationList();
    private static final StructureTrackList STRUCTURES = new StructureTrackList();
    private static final RulePackList RULE_PACKS = new RulePackList();
    private static final BossRecordingManager RECORDER = new BossRecordingManager(FOLDER);
    private static final BossMusicManager MANAGER = new BossMusicManager(TRACKS);
    private static final BookNarrationManager NARRATOR = new BookNarrationManager(BOOKS);
    private static final StructureMusicManager STRUCTURE_MANAGER = new StructureMusicManager(STRUCTURES);
    private static final UnifiedAudioManager RULE_MANAGER = new UnifiedAudioManager(RULE_PACKS);
    /**
     * Set only in init, this flag picks between the ConfigurationCompat path and direct rescans in
     * reload and tick.
     */
    private static boolean configurationLoaded;
    private static boolean structureServerAvailable;
    /**
     * Immutable set passed to RULE_MANAGER.tick every tick; structuresChanged replaces it and
     * disconnected empties it.
     */
    private static Set<class_2960> currentStructures = Set.of();

    private BossMusicClient() {
    }

    public static void init() {
        // The scan comes first so each following load reads the current folder contents.
        FOLDER.scan();
        TRACKS.load(FOLDER);
        BOOKS.load(FOLDER);
        STRUCTURES.load(FOLDER);
        RULE_PACKS.load(FOLDER);
        configurationLoaded = PortPlatform.configurationAvailable();
        if (configurationLoaded) {
            ConfigurationCompat.register(TRACKS, BOOKS, STRUCTURES, FOLDER);
        }
    }

    public static boolean isPlayingCustomMusic() {
        // The narrator is not counted here; only the rule, boss and structure managers make this
        // true.
        return RULE_MANAGER.controlsMusic() || MANAGER.isPlaying() || STRUCTURE_MANAGER.isPlaying();
    }

    public static void stopMusic() {
        class_310 minecraft = class_310.method_1551();
        MANAGER.stopNow(minecraft);
        STRUCTURE_MANAGER.stopNow(minecraft);
        RULE_MANAGER.stopNow(minecraft);
    }

    public static TrackList tracks() {
        return TRACKS;
    }

    public static StructureTrackList structures() {
        return STRUCTURES;
    }

    public static RulePackList rulePacks() {
        return RULE_PACKS;
    }

    public static UnifiedAudioManager ruleManager() {
        return RULE_MANAGER;
    }

    public static BossRecordingManager recorder() {
        return RECORDER;
    }

    public static boolean structureServerAvailable() {
        return structureServerAvailable;
    }

    @Nullable
    public static class_2960 currentStructure() {
        return STRUCTURE_MANAGER.currentStructure();
    }

    /**
     * Returns whether files changed; without configuration this means the set of track ids
     * differs, so adding one track file gives true while editing an existing one gives false.
     */
    public static boolean reload() {
        boolean filesChanged;
        if (configurationLoaded) {
            filesChanged = ConfigurationCompat.reloadFromDisk(TRACKS, BOOKS, STRUCTURES, FOLDER);
        } else {
            // Copied so the later comparison still sees the earlier ids even if scan alters the
            // same map.
            Set<class_2960> before = Set.copyOf(FOLDER.tracks().keySet());
            FOLDER.scan();
            TRACKS.load(FOLDER);
            BOOKS.load(FOLDER);
            STRUCTURES.load(FOLDER);
            RULE_PACKS.load(FOLDER);
            filesChanged = !before.equals(FOLDER.tracks().keySet());
        }
        // reloadFromDisk is not given RULE_PACKS, so rule packs are reloaded here to keep them in
        // step.
        if (configurationLoaded) {
            RULE_PACKS.load(FOLDER);
        }
        class_310 minecraft = class_310.method_1551();
        // Every manager is stopped so nothing keeps playing from the old lists, then the
        // subscription is resent because structure ids may have changed.
        MANAGER.stopNow(minecraft);
        NARRATOR.stopNow(minecraft);
        STRUCTURE_MANAGER.stopNow(minecraft);
        RULE_MANAGER.stopNow(minecraft);
        sendStructureSubscription();
        return filesChanged;
    }

    public static void structureChanged(@Nullable class_2960 structure) {
        STRUCTURE_MANAGER.setCurrentStructure(structure);
    }

    public static void structuresChanged(List<class_2960> structures) {
        // Every entry goes to the rule manager, but only the first one drives STRUCTURE_MANAGER,
        // and an empty list clears it to null.
        currentStructures = Set.copyOf(structures);
        STRUCTURE_MANAGER.setCurrentStructure(structures.isEmpty() ? null : structures.getFirst());
    }

    public static void serverCue(ServerAudioCuePayload payload) {
        RULE_MANAGER.serverCue(payload.rule(), payload.play(), payload.startGameTime());
    }

    public static void addPacks(Consumer<class_3288> consumer) {
        class_9224 location = new class_9224(
                BossMusic.MODID,
                class_2561.method_43470("Boss Music"),
                class_5352.field_25348,
                Optional.empty()
        );

        class_3288.class_7680 supplier = new class_3288.class_7680() {
            @Override
            public class_3262 method_52424(class_9224 info) {
                // Both factory methods build the same MusicPack over FOLDER, so the metadata
                // argument is ignored.
                return new MusicPack(info, FOLDER);
            }

            @Override
            public class_3262 method_52425(class_9224 info, class_3288.class_7679 metadata) {
                return new MusicPack(info, FOLDER);
            }
        };

        class_3288 pack = class_3288.method_45275(
                location,
                supplier,
                class_3264.field_14188,
                new class_9225(true, class_3288.class_3289.field_14280, false)
        );
        // The pack is handed to the consumer only when method_45275 returns one.
        if (pack != null) {
            consumer.accept(pack);
        }
    }

    public static void tick() {
        class_310 minecraft = class_310.method_1551();
        RECORDER.tick(minecraft);
        if (minecraft.field_1755 == null && BossMusicKeyMappings.consumeOpenStudio()) {
            openStudio();
        }
        if (configurationLoaded) {
            // The changes value is a bit mask; FILES_CHANGED requests a resource reload so the pack
            // serves the new files.
            int changes = ConfigurationCompat.refresh(TRACKS, BOOKS, STRUCTURES, FOLDER);
            // Any nonzero mask stops all playback, reloads rule packs and resubscribes, the same
            // as reload does.
            if (changes != 0) {
                MANAGER.stopNow(minecraft);
                NARRATOR.stopNow(minecraft);
                STRUCTURE_MANAGER.stopNow(minecraft);
                RULE_MANAGER.stopNow(minecraft);
                RULE_PACKS.load(FOLDER);
                sendStructureSubscription();
                if ((changes & ConfigurationCompat.FILES_CHANGED) != 0) minecraft.method_1521();
            }
        }
        // The rule manager ticks first so its active groups are current before the checks below.
        RULE_MANAGER.tick(minecraft, currentStructures);
        // An active main_music group takes precedence: boss and structure music are stopped on
        // every tick while it lasts, otherwise both tick and the structure manager learns whether
        // a boss encounter is active.
        if (RULE_MANAGER.hasActiveGroup("main_music")) {
            MANAGER.stopNow(minecraft);
            STRUCTURE_MANAGER.stopNow(minecraft);
        } else {
            MANAGER.tick(minecraft);
            STRUCTURE_MANAGER.tick(minecraft, MANAGER.isEncounterActive());
        }
        // Narration yields in the same way to either a voice or a narration group.
        if (RULE_MANAGER.hasActiveGroup("voice") || RULE_MANAGER.hasActiveGroup("narration")) {
            NARRATOR.stopNow(minecraft);
        } else {
            NARRATOR.tick(minecraft);
        }
    }

    public static void joined() {
        // Availability is checked again on each join and decides whether a subscription is sent at
        // all.
        structureServerAvailable = PortPlatform.canSubscribe();
        if (structureServerAvailable) StructureNetwork.sendSubscription(structureIds());
    }

    public static void disconnected() {
        // Clears every piece of server-derived state, including forced rules and server triggers,
        // so nothing carries over to the next connection.
        if (RECORDER.active()) RECORDER.stop(class_310.method_1551());
        structureServerAvailable = false;
        currentStructures = Set.of();
        STRUCTURE_MANAGER.setCurrentStructure(null);
        STRUCTURE_MANAGER.stopNow(class_310.method_1551());
        RULE_MANAGER.stopNow(class_310.method_1551());
        RULE_MANAGER.clearForced();
        RULE_MANAGER.clearServerTriggers();
    }

    private static void sendStructureSubscription() {
        class_310 minecraft = class_310.method_1551();
        // Sends only while method_1562 returns non-null and subscribing is allowed;
        // structureServerAvailable is left unchanged here.
        if (minecraft.method_1562() != null && PortPlatform.canSubscribe()) {
            StructureNetwork.sendSubscription(structureIds());
        }
    }

    private static List<class_2960> structureIds() {
        // The LinkedHashSet drops duplicates and keeps structure-list ids first, so [a, b] plus
        // rule-pack ids [b, c] gives [a, b, c].
        LinkedHashSet<class_2960> ids = new LinkedHashSet<>(STRUCTURES.ids());
        ids.addAll(RULE_PACKS.structureIds());
        return List.copyOf(ids);
    }

    public static void openStudio() {
        // The studio gets the last pack file only after a recording that finished without an
        // error; otherwise it gets null.
        BossRecordingManager.Result result = RECORDER.lastResult();
        AudioStudioScreen.open(
                class_310.method_1551(),
                FOLDER,
                result == null || result.error() != null ? null : result.packFile()
        );
    }
}
