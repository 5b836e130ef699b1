/*
 * Checks StudioPackDraft against a temporary folder whose music directory holds boss_theme.ogg and
 * other.ogg. It covers validation messages, file naming on save, a save and load round trip that
 * RulePackList also reads, and lenient loading of hand-written files. Draft fields are plain
 * strings as typed, so range checks happen in validate and conversion happens when saving or
 * loading.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.PlaybackSettings.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class StudioPackDraftTest {
    @TempDir Path dir;
    MusicFolder folder;

    @BeforeEach
    void music() throws IOException {
        for (String file : List.of("boss_theme.ogg", "other.ogg")) Files.createFile(Files.createDirectories(dir.resolve("music")).resolve(file));
        folder = new MusicFolder(dir);
        folder.scan();
    }

    @Test // validate reports the pack id, each bad rule field, and missing or non-Ogg audio
    void validate() {
        // A new draft passes validation and already holds one rule, which is why the rules added
        // next are numbered 2 and 3.
        StudioPackDraft draft = new StudioPackDraft();
        assertEquals(List.of(), draft.validate(folder));
        StudioPackDraft.Rule bad = new StudioPackDraft.Rule(), silent = new StudioPackDraft.Rule();
        bad.id = "Bad:Id"; bad.entity = "Bad Entity"; bad.radius = "0"; bad.priority = "x"; bad.healthBelow = "2"; bad.dataId = "300";
        bad.body = "a.mp3, gone.ogg"; bad.volume = "NaN"; bad.intervalSeconds = "0"; bad.fadeIn = "-1"; bad.fadeOut = "12001";
        silent.body = " ";
        draft.rules.addAll(List.of(bad, silent));
        draft.packId = "Bad Pack";
        // The ranges checked are radius 1..512, health 0..1, data id 0..254, volume 0..1 (NaN
        // fails), interval 1..86400 and fades 0..12000, so 12001 fails. The data id given without
        // a value gives the empty-value error, and a body of only spaces counts as no audio.
        assertEquals(List.of("Pack ID must use lowercase letters, numbers, _, . or -", "Rule 2: invalid rule ID", "Rule 2: invalid entity ID",
                "Rule 2: radius must be 1.0..512.0", "Rule 2: priority is not a whole number", "Rule 2: health threshold must be 0.0..1.0",
                "Rule 2: data ID must be 0..254", "Rule 2: synced-data value is empty", "Rule 2: a.mp3 is not .ogg",
                "Rule 2: missing audio gone.ogg", "Rule 2: volume must be 0.0..1.0", "Rule 2: interval must be 1..86400",
                "Rule 2: fade in must be 0..12000", "Rule 2: fade out must be 0..12000", "Rule 3: add at least one audio file"), draft.validate(folder));
        draft.rules.clear();
        // With no rules at all, the missing-rule message takes the place of all the per-rule
        // messages.
        assertEquals(List.of("Pack ID must use lowercase letters, numbers, _, . or -", "The pack needs at least one rule"), draft.validate(folder));
    }

    @Test // new drafts take the first free studio_<sanitised id>.json; a draft keeps its file; files outside packs are refused
    void naming() throws IOException {
        Path packs = dir.resolve("packs");
        StudioPackDraft first = new StudioPackDraft(), second = new StudioPackDraft(), blank = new StudioPackDraft();
        // Ids are lowercased and other characters become _, so 'My Pack!' and 'my pack?' both give
        // studio_my_pack_. The second draft takes the _2 suffix, saving first again reuses its own
        // file, an empty id falls back to audio_pack, and three files remain.
        first.packId = "My Pack!";
        second.packId = "my pack?";
        blank.packId = "";
        assertEquals(packs.resolve("studio_my_pack_.json"), first.save(folder));
        assertEquals(packs.resolve("studio_my_pack__2.json"), second.save(folder));
        assertEquals(packs.resolve("studio_my_pack_.json"), first.save(folder));
        assertEquals(packs.resolve("studio_audio_pack.json"), blank.save(folder));
        try (var files = Files.list(packs)) {
            assertEquals(3, files.count());
        }
        // A draft loaded from a file outside packs cannot be saved, and the error message says so.
        StudioPackDraft outside = StudioPackDraft.load(Files.writeString(dir.resolve("x.json"), "{}"));
        assertEquals("Studio file escaped the packs directory", assertThrows(IOException.class, () -> outside.save(folder)).getMessage());
    }

    @Test // a saved draft loads back the same, and RulePackList reads it as the same rule, interval included
    void roundTrip() throws IOException {
        StudioPackDraft draft = new StudioPackDraft();
        StudioPackDraft.Rule rule = draft.rules.getFirst();
        draft.packId = "boss_pack"; draft.enabled = true;
        // The body lists boss_theme.ogg twice and saves as two files. The priority of 150 and the
        // 5-second interval, read back as 100 ticks, come through RulePackList intact, along with
        // the category and subtitle.
        rule.id = "phase_2"; rule.priority = "150"; rule.entity = "minecraft:wither"; rule.healthBelow = "0.5"; rule.dataId = "20";
        rule.dataType = "int"; rule.dataValue = "3"; rule.intro = "other.ogg"; rule.body = "boss_theme.ogg, other.ogg, boss_theme.ogg";
        rule.mode = INTERVAL; rule.intervalSeconds = "5"; rule.category = class_3419.field_15246; rule.subtitle = "Rise";
        StudioPackDraft loaded = StudioPackDraft.load(draft.save(folder));
        assertEquals(draft.toJson(), loaded.toJson());
        assertEquals("boss_theme.ogg, other.ogg", loaded.rules.getFirst().body);
        RulePackList packs = new RulePackList();
        packs.load(folder);
        assertEquals(List.of(), packs.issues());
        AudioRule read = packs.byId().get(class_2960.method_60654("boss_pack:phase_2"));
        assertEquals(List.of(150, new PlaybackSettings(INTERVAL, 100), 2, class_3419.field_15246, "Rise"),
                List.of(read.priority(), read.audio().playback(), read.audio().body().files().size(), read.audio().body().source(),
                        read.audio().body().subtitle()));
    }

    @Test // loading is lenient: file-name id, enabled when absent, 'music' as body, nested 'all' conditions, non-object rules skipped
    void loadLenient() throws IOException {
        // The missing pack id becomes the file name legacy, and a missing enabled reads as true.
        // The non-object 5 is skipped, and an entity and radius nested in 'all' are read into flat
        // fields next to the top-level health_below. The radius comes back as "10.0" and the
        // absent priority as "0".
        StudioPackDraft draft = StudioPackDraft.load(Files.writeString(dir.resolve("legacy.json"), """
                {"rules":[5,{"id":"r","when":{"all":[{"entity":"minecraft:zombie","radius":10}],"health_below":0.3},
                 "audio":{"music":["a.ogg","b.ogg"],"playback_mode":"once","playback_interval_seconds":7}}]}"""));
        StudioPackDraft.Rule rule = draft.rules.getFirst();
        assertEquals(List.of("legacy", true, 1), List.of(draft.packId, draft.enabled, draft.rules.size()));
        assertEquals(List.of("0", "minecraft:zombie", "10.0", "0.3", "a.ogg, b.ogg", ONCE, "7"),
                List.of(rule.priority, rule.entity, rule.radius, rule.healthBelow, rule.body, rule.mode, rule.intervalSeconds));
        // A file with an empty rules list still loads with one rule.
        assertEquals(1, StudioPackDraft.load(Files.writeString(dir.resolve("empty.json"), "{\"rules\":[]}")).rules.size());
    }
}
