/*
 * Drives the Audio Studio screen of a simulated game through text commands and checks the screen
 * dumps, the sound events and the saved pack file. It edits the pack and one rule, validates it,
 * previews audio, adds and removes a rule, saves by button and by shortcut, then reopens the
 * studio by command and plays the saved interval pack against a spawned zombie.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AudioStudioJobTest {
    // Job 9: the studio's pages, fields and buttons; its saved interval pack replays the body 5 s after each end.
    @Test
    void studioEditsAndSavesAPackThatPlays() throws Exception {
        Game game = new Game().music("two.ogg", "theme.ogg");
        game.start();
        // key 297 opens the studio on its Pack page, whose first dump shows the default pack and
        // rule ids with the pack disabled.
        String pack = game.run("key 297", "tick", "screen");
        assertTrue(pack.contains("[screen] [button:inactive] Pack") && pack.contains("[edit 0] Pack ID: my_audio_pack")
                && pack.contains("[edit 4] Rule ID: boss_phase_1") && pack.contains("[cycle] Pack enabled: OFF"), pack);
        // Pages are moved with ▶; the default body file boss_theme.ogg is not in the music folder,
        // so Validate reports exactly one problem.
        String audio = game.run("type 0 Demo", "click Pack enabled", "click ▶", "type 0 minecraft:zombie", "type 1 16",
                "click ▶", "click Validate", "screen");
        assertTrue(audio.contains("[button:inactive] Audio")
                && audio.contains("[screen] (red) 1 problems; first: Rule 1: missing audio boss_theme.ogg"), audio);
        // Two clicks on Mode reach interval, type 4 5 sets the five-second gap, and Preview plays
        // theme.ogg in the music category.
        String preview = game.run("type 1 theme.ogg", "click Mode", "click Mode", "type 4 5", "click Preview", "screen");
        assertTrue(preview.contains("[sound] play bossmusic:theme music") && preview.contains("Previewing theme.ogg")
                && preview.contains("[cycle] Mode: interval"), preview);
        assertTrue(game.run("click Add rule", "screen").contains("[screen] Rule 2 of 2"));
        String removed = game.run("click Remove rule", "screen");
        assertTrue(removed.contains("[screen] Rule 1 of 1") && removed.contains("[edit 1] Body files: theme.ogg")
                && removed.contains("[button:inactive] Remove rule"), removed);
        // Save writes packs/studio_demo.json and reloads the rules, so the status line shows one
        // rule loaded and no problems.
        String saved = game.run("click ▶", "type 1 0", "click Save", "screen");
        Path file = game.config.resolve("packs/studio_demo.json");
        assertTrue(saved.contains("1 unified audio rule(s) loaded") && saved.contains("(green) Saved studio_demo.json (0 problems)"), saved);
        // The subtitle has not been typed yet, so the saved file must not contain it.
        assertFalse(Files.readString(file).contains("Boss!"));
        // The ctrl shortcut saves without the Save button, which the file's new subtitle proves.
        game.run("type 3 Boss!", "key 83 ctrl");
        assertTrue(Files.readString(file).contains("\"subtitle\": \"Boss!\""));
        // Renaming the pack between adding and removing a rule checks that removing a rule keeps
        // pack-level edits.
        String kept = game.run("click ▶", "click Add rule", "type 1 Renamed", "click Remove rule", "screen");
        assertTrue(kept.contains("[edit 1] Pack name: Renamed") && kept.contains("[screen] Rule 1 of 1"), kept);
        assertTrue(game.run("click Open folder").contains("[open] " + game.config));
        assertTrue(game.run("click Done", "screen").contains("[screen] none"));
        assertTrue(game.run("/bossmusic studio", "screen").contains("[screen] Audio Studio"));
        game.run("click Done");
        // The zombie is inside the saved 16-block range, so within 40 ticks the rule plays and
        // shows its subtitle.
        assertTrue(game.run("spawn minecraft:zombie 3 64 0", "tick 40").contains("[overlay] Boss!"));
        // The body ends inside these 100 ticks and the 5 s gap holds back the replay, which comes
        // in the next 10 ticks.
        String gap = game.run("tick 100");
        assertTrue(gap.contains("[sound] stop bossmusic:theme") && !gap.contains("play bossmusic:theme"), gap);
        assertTrue(game.run("tick 10").contains("[sound] play bossmusic:theme"));
    }
}
