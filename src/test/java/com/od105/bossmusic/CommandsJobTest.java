/*
 * Runs one game, seeded with a wither track and a pack rule for zombies within 8 blocks, through
 * the /bossmusic commands, and checks the colored chat lines they print. The tests run in the
 * order set by @Order and share everything earlier ones leave behind. The entities spawned in the
 * first test stay for the rest. The debug baseline is set up inside the third test. The broken
 * pack added in the fourth counts only after its reload.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsJobTest {
    /**
     * three.ogg is copied as theme.ogg, so both the track and the pack rule resolve to
     * bossmusic:theme.
     */
    final Game game = new Game().music("three.ogg", "theme.ogg").file("tracks.json", """
            {"tracks":[{"entity":"minecraft:wither","music":"theme.ogg"}]}""").file("packs/fight.json", """
            {"pack":{"id":"fight"},"rules":[{"id":"boss","when":{"entity":"minecraft:zombie","radius":8},
            "audio":{"body":"theme.ogg","fade_out":0}}]}""");

    @BeforeAll
    void start() throws Exception {
        game.start();
    }

    // Job 7: reload counts tracks, here lists only near entities marked by track, book prints the held book or a hint.
    @Test
    @Order(1)
    void reloadHereAndBook() throws Exception {
        // Runs before any spawn or held book, so here and book print their empty-case replies.
        String out = game.run("/bossmusic here", "/bossmusic reload", "/bossmusic book");
        assertTrue(out.contains("(gray) Nothing within 32 blocks"), out);
        assertTrue(out.contains("(green) 1 track(s) loaded"), out);
        assertTrue(out.contains("(red) Hold a signed/written book in either hand and run this command again."), out);
        // The pages "one two" give 2 pages. The wither at 10 blocks is inside the 32-block range
        // of here, while the zombie at 40 blocks is outside it.
        out = game.run("book \"The Fall\" Archivist one two", "/bossmusic book",
                "spawn minecraft:wither 10 64 0", "spawn minecraft:zombie 0 64 40", "/bossmusic here");
        assertTrue(out.contains("  title: The Fall") && out.contains("  author: Archivist") && out.contains("  pages: 2"), out);
        assertTrue(out.contains("(green)   minecraft:wither  10m  (has a track)"), out);
        assertFalse(out.contains("  minecraft:zombie"), out);
    }

    // Job 7: simulate forces a rule (unknown ids refused, ids suggested), debug audio shows it and traces the failing rule, stoprule ends it.
    @Test
    @Order(2)
    void simulateDebugAudioAndStoprule() throws Exception {
        // The trailing space asks for completions of the rule id argument.
        String out = game.run("suggest /bossmusic simulate ", "/bossmusic simulate fight:nope",
                "/bossmusic simulate fight:boss", "tick 2", "/bossmusic debug audio");
        assertTrue(out.contains("[suggest] fight:boss"), out);
        assertTrue(out.contains("(red) Unknown rule: fight:nope"), out);
        assertTrue(out.contains("(green) Forcing rule fight:boss.") && out.contains("[sound] play bossmusic:theme"), out);
        assertTrue(out.contains("(green)   [main_music] fight:boss p=0 stage=body file=theme.ogg mode=loop"), out);
        // Once the forced rule is cleared, the zombie spawned 40 blocks away is outside the rule's
        // radius of 8, so debug audio lists the rule as FAIL with its entity and radius.
        out = game.run("/bossmusic stoprule", "tick 2", "/bossmusic debug audio");
        assertTrue(out.contains("(green) Forced rule cleared.") && out.contains("Deactivated rule fight:boss"), out);
        assertTrue(out.contains("(gray) No audio group is playing."), out);
        assertTrue(out.contains("(dark_gray)   × fight:boss [main_music] p=0 delay=0/0 cooldown=0 — FAIL entity=minecraft:zombie radius=8.0"), out);
    }

    // Job 7: debug scan diffs synced data against a baseline and copies a phase, values lists all, clear resets, parts resolve.
    @Test
    @Order(3)
    void debugScanValuesAndClear() throws Exception {
        // The first scan looks at empty space and is refused. Entity 3's data[16] is set to 0
        // before the second scan saves the baseline. Changing it to 3 makes the third scan show
        // the diff and a phase JSON to copy.
        String out = game.run("look 0 100 -30", "/bossmusic debug scan", "data 3 16 int 0", "look 3", "/bossmusic debug scan",
                "data 3 16 int 3", "/bossmusic debug scan");
        assertTrue(out.contains("(red) Look directly at an entity within 64 blocks and run the command again."), out);
        assertTrue(out.contains("(green) Baseline saved."), out);
        assertTrue(out.contains("(white)   data[16] int: 0 -> 3 [copies {\"when\":{\"data_id\":16,\"type\":\"int\",\"equals\":\"3\"},"
                + "\"music\":[\"phase_music.ogg\"],\"voice\":[\"phase_intro.ogg\"]}]"), out);
        // Clear drops the baseline, so the scan after it saves a new one instead of diffing.
        out = game.run("/bossmusic debug values", "/bossmusic debug clear", "/bossmusic debug scan");
        assertTrue(out.contains("  data[9] float = 300.0") && out.contains("  data[16] int = 3"), out);
        assertTrue(out.contains("(green) Boss phase debug baseline cleared.") && out.contains("(green) Baseline saved."), out);
        // look 5 targets the dragon just spawned; values prints its runtime class name and health.
        out = game.run("spawn minecraft:ender_dragon 0 64 -20", "look 5", "/bossmusic debug values");
        assertTrue(out.contains("class: net.minecraft.class_1510") && out.contains("Health: 200.0 / 200.0"), out);
    }

    // Job 7: validate is green for clean packs and lists a broken pack's errors in red after reload.
    @Test
    @Order(4)
    void validateReportsBrokenPacks() throws Exception {
        // At this point only the fight pack's single rule exists.
        assertTrue(game.run("/bossmusic validate").contains("(green) 1 rules loaded, 0 errors, 0 warnings"));
        // This rule has no when and names a missing file; after reload it adds two errors, and
        // only the missing-file message is checked line by line.
        game.file("packs/bad.json", """
                {"pack":{"id":"bad"},"rules":[{"id":"x","audio":{"body":"missing.ogg"}}]}""");
        String out = game.run("/bossmusic reload", "/bossmusic validate");
        assertTrue(out.contains("(red) 1 rules loaded, 2 errors, 0 warnings"), out);
        assertTrue(out.contains("(red)   ERROR bad.json [bad:x]: Audio file not found: missing.ogg"), out);
    }
}
