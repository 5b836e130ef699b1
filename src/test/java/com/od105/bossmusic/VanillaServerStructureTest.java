/*
 * Starts its own Game with --vanilla-server, city.ogg and a structures.json tying
 * minecraft:ancient_city to it. It then runs the structure line, 20 ticks and /bossmusic
 * structure, and expects the red notice and no bossmusic:city in the output.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VanillaServerStructureTest {
    // Job 5 without the mod on the server: no structure reports, and /bossmusic structure says why.
    @Test
    void vanillaServerHasNoStructureDetection() throws Exception {
        Game game = new Game().music("three.ogg", "city.ogg").file("structures.json", """
                {"structures":[{"structure":"minecraft:ancient_city","music":"city.ogg"}]}""");
        game.start("--vanilla-server");
        String out = game.run("structure minecraft:ancient_city -10 50 -10 10 80 10", "tick 20", "/bossmusic structure");
        assertTrue(out.contains("(red) Exact structure detection is unavailable: the server also needs Boss Music."), out);
        assertFalse(out.contains("bossmusic:city"), out);
    }
}
