/*
 * Starts a game with one 3-second Ogg whose name has a space and uppercase letters, and checks
 * that the pack serves it as bossmusic:boss_theme for a zombie track. It also checks that adding a
 * file and running reload rebuilds the pack with 2 events.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MusicPackJobTest {
    // Job 2: scanned .ogg files are served as bossmusic:<name> sound events by the virtual pack, also after a reload.
    @Test
    void scannedFilesBecomeSoundEvents() throws Exception {
        Game game = new Game().music("three.ogg", "Boss Theme.ogg")
                .file("tracks.json", """
                        {"tracks":[{"entity":"minecraft:zombie","music":"Boss Theme.ogg","fade_in":0}]}""");
        String out = game.start();
        assertTrue(out.contains("Pack bossmusic (Boss Music, \"Boss Music - files from config/bossmusic/music\"): 1 sound events"), out);
        out = game.run("spawn minecraft:zombie 3 64 0", "tick", "sounds");
        assertTrue(out.contains("[sound] play bossmusic:boss_theme music vol=1.00"), out);
        // The 3.0 s length comes from the three.ogg fixture.
        assertTrue(out.contains("/3.0 s repeating"), out);
        game.music("two.ogg", "later.ogg");
        out = game.run("/bossmusic reload");
        // Reload notices the added later.ogg and reloads resources instead of only re-reading the
        // lists.
        assertTrue(out.contains("Music files changed, reloading resources..."), out);
        assertTrue(out.contains("files from config/bossmusic/music\"): 2 sound events"), out);
    }
}
