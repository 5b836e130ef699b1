/*
 * Configures one ancient city through structures.json with music, narration and fade_out 20,
 * places the player inside its box, then teleports the player out. Both sounds start within 20
 * ticks, and the structure command names the city. After leaving, it reports that the player is in
 * no listed structure, and the music is stopped as done within the next 25 ticks.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StructureMusicJobTest {
    // Job 5: the server reports the structure around the player, its music and narration start, /bossmusic structure names it, leaving fades it.
    @Test
    void structureMusicFollowsThePlayer() throws Exception {
        Game game = new Game().music("three.ogg", "city.ogg").music("two.ogg", "intro.ogg").file("structures.json", """
                {"structures":[{"structure":"minecraft:ancient_city","music":"city.ogg","narration":"intro.ogg","fade_out":20}]}""");
        game.start();
        // The structure command sets the city's box from -10 50 -10 to 10 80 10, which holds the
        // player.
        String out = game.run("structure minecraft:ancient_city -10 50 -10 10 80 10", "tick 20", "/bossmusic structure");
        assertTrue(out.contains("[sound] play bossmusic:city music") && out.contains("[sound] play bossmusic:intro"), out);
        assertTrue(out.contains("(aqua) Current configured structure: minecraft:ancient_city"), out);
        out = game.run("tp 100 64 100", "tick 10", "/bossmusic structure");
        assertTrue(out.contains("(gray) You are not inside any structure listed in your active Boss Music config."), out);
        assertTrue(game.run("tick 25").contains("[sound] stop bossmusic:city music (done)"));
    }
}
