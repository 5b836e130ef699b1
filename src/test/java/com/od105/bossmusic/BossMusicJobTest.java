/*
 * Plays a full wither encounter from tracks.json in a simulated game: range check, fade-in, intro
 * voice, a health phase, a synced-data phase, death fade-out and the return of vanilla music.
 * Phases are listed in file order, and the data phase after the health phase takes over once both
 * match.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BossMusicJobTest {
    // Job 3: a boss in range plays its track and voice, health and synced-data phases switch, death fades it, vanilla music waits.
    @Test
    void bossEncounterPlaysItsPhasesAndFadesOnDeath() throws Exception {
        Game game = new Game().music("three.ogg", "theme.ogg").music("two.ogg", "voice.ogg").music("two.ogg", "half.ogg")
                .music("two.ogg", "half_voice.ogg").music("three.ogg", "rage.ogg").file("tracks.json", """
                        {"tracks":[{"entity":"minecraft:wither","music":"theme.ogg","voice":"voice.ogg","radius":32,
                        "fade_in":20,"fade_out":20,"phases":[{"health_below":0.5,"music":"half.ogg","voice":"half_voice.ogg"},
                        {"when":{"data_id":16,"type":"int","equals":"3"},"music":"rage.ogg"}]}]}""");
        game.start();
        // Ticks until vanilla music starts, at most 300 times, so the test can show it being
        // stopped; the loop has no body.
        for (int i = 0; i < 300 && !game.run("tick").contains("[sound] play minecraft:music.game"); i++) ;
        // The wither at x 40 gives no boss sound, while the one at x 20 does, consistent with
        // radius 32.
        String out = game.run("spawn minecraft:wither 40 64 0", "tick");
        assertFalse(out.contains("bossmusic:"), out);
        out = game.run("spawn minecraft:wither 20 64 0", "tick", "tick 10", "sounds");
        assertTrue(out.contains("[sound] stop minecraft:music.game music (stopped)"), out);
        // fade_in 20 starts the music at 0.00 and after 10 ticks it is at 0.50, that is 10 of 20
        // ticks.
        assertTrue(out.contains("[sound] play bossmusic:theme music vol=0.00"), out);
        assertTrue(out.contains("[sound] play bossmusic:voice voice vol=1.00"), out);
        assertTrue(out.contains("[sounds] bossmusic:theme music vol=0.50"), out);
        // Entity 4 at 100 health is below half of the wither's 300, so the health phase swaps both
        // music and voice.
        out = game.run("health 4 100", "tick");
        assertTrue(out.contains("[sound] play bossmusic:half music") && out.contains("[sound] play bossmusic:half_voice voice"), out);
        // Synced data 16 set to int 3 matches the second phase, and 600 ticks later vanilla music
        // has still not come back.
        out = game.run("data 4 16 int 3", "tick", "tick 600");
        assertTrue(out.contains("[sound] play bossmusic:rage music"), out);
        assertFalse(out.contains("music.game"), out);
        // 45 ticks after the kill the music is still playing at a fraction of its volume; it stops
        // as done within the next 30.
        out = game.run("kill 4", "tick 45", "sounds");
        assertTrue(out.contains("[sounds] bossmusic:rage music vol=0."), out);
        out = game.run("tick 30");
        assertTrue(out.contains("[sound] stop bossmusic:rage music (done)"), out);
        // Vanilla music starts again within 700 ticks after the boss music ends.
        assertTrue(game.run("tick 700").contains("[sound] play minecraft:music.game"));
    }
}
