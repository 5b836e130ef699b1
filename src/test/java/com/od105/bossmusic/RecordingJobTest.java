/*
 * Drives one scripted Game through the record command's lifecycle and checks its chat, screen and
 * file output. The Game keeps its state from one run call to the next, so the order of the
 * commands matters. First, stop and cancel are tried with no recording active. Then a wither is
 * spawned and looked at before start, a held data change and a mark are counted, and killing
 * entity 3 ends the recording. The files helper then finds the saved draft pack and the Markdown
 * report by regular expression, and the test reads their contents.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class RecordingJobTest {
    /**
     * Lists the direct entries of dir whose file name matches glob as a whole regular expression,
     * through String.matches rather than a file glob. The try-with-resources closes the directory
     * stream before the collected list is returned.
     */
    private static List<Path> files(Path dir, String glob) throws Exception {
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(p -> p.getFileName().toString().matches(glob)).toList();
        }
    }

    // Job 8: a recording at a boss counts a held data change and a mark, ends on defeat with a chat line only and writes draft and report.
    @Test
    void recordingEndsOnDefeatWithDraftAndReport() throws Exception {
        Game game = new Game();
        game.start();
        assertTrue(game.run("/bossmusic record stop").contains("[chat] (red) No recording is active."));
        assertTrue(game.run("/bossmusic record cancel").contains("No recording is active."));
        assertTrue(game.run("spawn minecraft:wither 0 64 8", "look 3", "/bossmusic record start")
                .contains("[chat] (green) Recording minecraft:wither."));
        // The byte change made after tick 5 is still not a transition after 19 more ticks, so
        // status reports 0. The single tick on the next line is what makes it count as 1, so a
        // change must stay in place for 20 ticks before it is recorded.
        assertTrue(game.run("tick 5", "data 3 0 byte 2", "tick 19", "/bossmusic record status").contains("0 transitions"));
        String status = game.run("tick", "/bossmusic record mark", "/bossmusic record status");
        assertTrue(status.contains("Marker added.") && status.contains("1 transitions, 1 markers"), status);
        String end = game.run("kill 3", "tick", "screen");
        // After a defeat the screen reads none, so ending this way opens no screen by itself; only
        // the studio command on the next line shows the saved draft.
        assertTrue(end.contains("Recording of minecraft:wither finished: 2 phase suggestions, draft saved as recording_minecraft_wither_")
                && end.contains("[screen] none"), end);
        assertTrue(game.run("/bossmusic studio", "screen").contains("[screen] recording_minecraft_wither_"));
        List<Path> drafts = files(game.config.resolve("packs"), "recording_minecraft_wither_.*\\.json");
        List<Path> reports = files(game.config.resolve("recordings"), "recording_minecraft_wither_.*\\.md");
        assertEquals(1, drafts.size());
        assertEquals(1, reports.size());
        String draft = Files.readString(drafts.getFirst());
        // The draft carries the recorded change as a synced_data condition on data id 0 with the
        // value "2", next to a health_below threshold of 0.99.
        assertTrue(draft.contains("\"data_id\": 0") && draft.contains("\"equals\": \"2\"") && draft.contains("\"health_below\": 0.99"), draft);
        String report = Files.readString(reports.getFirst());
        // The report row gives data id 0, its type byte, the old value `0` and the new value `2`.
        assertTrue(report.contains("Completion: entity defeated") && report.contains("|0|byte|`0`|`2`|"), report);
        assertTrue(game.run("/bossmusic record status").contains("No recording is active."));
        // Ending a recording with record stop, after one tick on a zombie, opens the studio at
        // once on the draft, with phase_1 shown in edit field 4.
        String stopped = game.run("spawn minecraft:zombie 0 64 3", "look 4", "/bossmusic record start", "tick",
                "/bossmusic record stop", "screen");
        assertTrue(stopped.contains("[screen] recording_minecraft_zombie_") && stopped.contains("[edit 4] Rule ID: phase_1"), stopped);
    }
}
