/*
 * Loads one pack with four rules into a Game backed by named test clips, then steps it tick by
 * tick to check which rule's audio the client plays, ducks, stops or never starts. Each run's
 * output is also appended to all, so the last assertion can check the whole session and not just
 * one step. The Game keeps its state between runs, so each block depends on those before it: the
 * zombie spawned first stays until kill 3. The priorities decide the handovers: rival at 20 wins
 * over boss at 10, and boss wins over lesser at 5, which never sounds.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RulePackJobTest {
    private final StringBuilder all = new StringBuilder();
    private Game game;

    private String run(String... lines) throws Exception {
        String out = game.run(lines);
        all.append(out);
        return out;
    }

    // Job 6: stages, subtitle, group priority, ducking and muting of a pack rule, through the game.
    @Test
    void packRulesPlayByGroupAndPriority() throws Exception {
        game = new Game().music("two.ogg", "intro.ogg").music("three.ogg", "body.ogg").music("two.ogg", "outro.ogg")
                .music("two.ogg", "sting.ogg").music("three.ogg", "calm.ogg").music("two.ogg", "rival.ogg")
                .music("two.ogg", "lesser.ogg").file("packs/boss.json", """
                {"pack": {"id": "t"}, "rules": [
                 {"id": "boss", "priority": 10, "when": {"entity": "minecraft:zombie", "radius": 16},
                  "audio": {"intro": "intro.ogg", "body": "body.ogg", "outro": "outro.ogg", "stinger": "sting.ogg",
                   "subtitle": "It comes", "subtitle_ticks": 40, "fade_in": 0, "fade_out": 0}},
                 {"id": "lesser", "priority": 5, "when": {"entity": "minecraft:zombie"}, "audio": {"body": "lesser.ogg"}},
                 {"id": "rival", "priority": 20, "when": {"held_item": "minecraft:diamond_sword"},
                  "audio": {"body": "rival.ogg"}},
                 {"id": "alarm", "exclusive_group": "alarm", "when": {"weather": "thunder"}, "audio": {"body": "calm.ogg",
                  "duck_groups": ["main_music"], "duck_volume": 0.3, "mute_other_music": false}}]}
                """);
        game.start();
        String on = run("spawn minecraft:zombie 5 64 0", "tick");
        assertTrue(on.contains("[sound] play bossmusic:intro music vol=1.00") && on.contains("[sound] play bossmusic:sting")
                && on.contains("[overlay] It comes"), on);
        // The subtitle_ticks of 40 keep the overlay up, and no body plays yet, for 39 ticks after
        // the first one; 8 more ticks clear the overlay and start the body.
        String intro = run("tick 39");
        assertFalse(intro.contains("[overlay] cleared") || intro.contains("bossmusic:body"), intro);
        String body = run("tick 8");
        assertTrue(body.contains("[overlay] cleared") && body.contains("[sound] play bossmusic:body music vol=1.00"), body);
        // The thunder-only alarm rule has its own exclusive_group, so it plays alongside the boss
        // rule and ducks main_music to 0.30 without muting it; clearing the weather brings the
        // body back to 1.00.
        assertTrue(run("weather thunder", "tick", "sounds").contains("[sounds] bossmusic:body music vol=0.30"));
        assertTrue(run("weather clear", "tick", "sounds").contains("[sounds] bossmusic:body music vol=1.00"));
        // A record sound started while the boss rule is playing is stopped on the next tick.
        assertTrue(run("sound minecraft:music_disc.cat record 0 64 0", "tick")
                .contains("[sound] stop minecraft:music_disc.cat record"));
        // Holding the diamond sword activates rival at priority 20, and the boss rule's outro
        // plays as it gives way. Holding air brings the boss rule back, starting again from its
        // intro.
        String rival = run("hold minecraft:diamond_sword", "tick");
        assertTrue(rival.contains("play bossmusic:rival") && rival.contains("play bossmusic:outro"), rival);
        assertTrue(run("hold minecraft:air", "tick").contains("play bossmusic:intro"));
        assertTrue(run("kill 3", "tick").contains("play bossmusic:outro"));
        // Eighty ticks after the zombie dies, a new record sound keeps playing, so nothing active
        // is left to stop it.
        String later = run("tick 80", "sound minecraft:music_disc.cat record 0 64 0", "tick 10", "sounds");
        assertTrue(later.contains("[sounds] minecraft:music_disc.cat record"), later);
        assertFalse(all.toString().contains("lesser"), all::toString);
    }
}
