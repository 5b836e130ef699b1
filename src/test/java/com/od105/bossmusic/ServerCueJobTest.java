/*
 * Runs a Game whose single pack rule is keyed to the server trigger example:boss, and switches
 * that rule on and off in three ways: /bossmusicserver cues, direct BossMusicClientApi calls, and
 * quitting the world. The Game keeps its state between runs, so the later blocks rely on the
 * players, op level and rules left by earlier ones.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ServerCueJobTest {
    // Job 11: server cues reach modded clients two ticks ahead, the client API forces rules, quit clears both.
    @Test
    void serverCuesAndClientApiDriveRules() throws Exception {
        Game game = new Game().music("three.ogg", "cue.ogg").file("packs/example.json", """
                {"pack": {"id": "example"}, "rules": [{"id": "boss", "when": {"server_trigger": "example:boss"},
                 "audio": {"body": "cue.ogg", "fade_out": 0}}]}""");
        game.start();
        // After join Alex there are two players, but the cue reaches only one of them, as the
        // reply counts 1 of 2.
        assertTrue(game.run("join Alex", "/bossmusicserver play example:boss @a")
                .contains("[chat] (yellow) Play cue example:boss sent to 1 of 2 players"));
        // The cue's sound starts on the second tick after the command, not on the first.
        assertFalse(game.run("tick").contains("bossmusic:cue"));
        assertTrue(game.run("tick").contains("[sound] play bossmusic:cue music"));
        String stop = game.run("/bossmusicserver stop example:boss @a", "tick");
        assertTrue(stop.contains("(yellow) Stop cue example:boss sent to 1 of 2 players")
                && stop.contains("Deactivated rule example:boss"), stop);
        class_2960 rule = class_2960.method_60655("example", "boss");
        // play returns false for a rule id that no pack defines and true for the loaded rule,
        // which then activates on the next tick.
        assertFalse(BossMusicClientApi.play(class_2960.method_60655("example", "none")));
        assertTrue(BossMusicClientApi.play(rule));
        assertTrue(game.run("tick").contains("Activated rule example:boss") && BossMusicClientApi.activeRules().contains(rule));
        BossMusicClientApi.stop(rule);
        assertTrue(game.run("tick").contains("Deactivated rule example:boss") && BossMusicClientApi.activeRules().isEmpty());
        // At op level 0 the server command does not parse at all.
        assertTrue(game.run("op 0", "/bossmusicserver play example:boss @a")
                .contains("[chat] (red) Unknown or incomplete command"));
        // With a server cue, a rule forced through the API and a recording all active, quit stops
        // the cue sound, never starts it again and still writes the recording's report.
        game.run("op 4", "/bossmusicserver play example:boss @s", "spawn minecraft:zombie 0 64 3", "look 4",
                "/bossmusic record start", "tick 3");
        BossMusicClientApi.play(rule);
        String quit = game.run("quit", "tick 3");
        assertTrue(quit.contains("[sound] stop bossmusic:cue") && !quit.contains("play bossmusic:cue"), quit);
        try (var reports = Files.list(game.config.resolve("recordings"))) {
            assertTrue(reports.anyMatch(p -> p.toString().contains("recording_minecraft_zombie_")));
        }
    }
}
