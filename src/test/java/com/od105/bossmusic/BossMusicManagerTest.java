package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static com.od105.bossmusic.Game.lacks;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BossMusicManagerTest {
    final Game game = new Game();

    @BeforeAll
    void start() throws Exception {
        // Every clip is two.ogg, 40 ticks long.
        for (String n : "z zv zp zpv w d gone".split(" ")) game.music("two.ogg", n + ".ogg");
        game.file("tracks.json", """
                {"tracks":[
                {"entity":"minecraft:zombie","music":"z.ogg","voice":"zv.ogg","radius":16,"fade_in":0,"fade_out":0,
                 "phases":[{"health_below":0.5,"music":"zp.ogg","voice":"zpv.ogg"}]},
                {"entity":"minecraft:wither","music":"w.ogg","music_mode":"once","radius":200,"fade_out":0},
                {"entity":"minecraft:ender_dragon","music":"d.ogg","music_mode":"interval","music_interval_seconds":1,
                 "radius":200,"require_line_of_sight":true,"fade_out":0},
                {"entity":"minecraft:arrow","music":"gone.ogg"}]}""");
        game.start();
    }

    @BeforeEach
    void quiet() throws Exception {
        // Moving the player far away and waiting 45 ticks, past the 40-tick grace, ends any
        // encounter left from an earlier test.
        game.run("tp 0 64 -5000", "tick 45");
    }

    String spawn(String type, int x) throws Exception {
        // The spawn output names the new entity's id after "as".
        Matcher m = Pattern.compile("as (\\d+)").matcher(game.run("spawn minecraft:" + type + " " + x + " 64 0"));
        assertTrue(m.find());
        return m.group(1);
    }

    // Guards phases: health below the phase swaps music and voice, healing never steps back; a gap within 40 ticks keeps the encounter, the 41st missing tick ends it.
    @Test
    void phasesAndGrace() throws Exception {
        game.run("tp 1000 64 0");
        String boss = spawn("zombie", 1005);
        has(game.run("tick"), "play bossmusic:z music", "play bossmusic:zv voice");
        // 8 of a zombie's 20 max health is 0.4, below the 0.5 phase.
        String phase = game.run("health " + boss + " 8", "tick", "tick");
        has(phase, "play bossmusic:zp music", "play bossmusic:zpv voice", "stop bossmusic:z music");
        lacks(game.run("health " + boss + " 20", "tick 5"), "play bossmusic");
        // 500 blocks is outside radius 16, but 40 ticks away is still within grace.
        lacks(game.run("tp 1000 64 500", "tick 40", "tp 1000 64 0", "tick 20"), "play bossmusic", "stop bossmusic:zp music");
        lacks(game.run("remove " + boss, "tick 41"), "stop bossmusic:zp music");
        has(game.run("tick"), "stop bossmusic:zp music (done)");
    }

    // Guards music_mode once: it ends after the file's 40 ticks and does not start again while the boss stays.
    @Test
    void onceModePlaysOnce() throws Exception {
        game.run("tp 2000 64 0");
        spawn("wither", 2005);
        assertEquals(List.of(1), game.ticksWith("play bossmusic:w ", 120));
    }

    // Guards music_mode interval: the music starts again interval (20) + 5 grace ticks after each end at tick 41.
    @Test
    void intervalModeRestarts() throws Exception {
        game.run("tp 3000 64 0");
        spawn("ender_dragon", 3005);
        // Start at tick 1, end at 41 after 40 ticks, then 20 interval plus 5 grace gives 66, and
        // 66 + 65 gives 131.
        assertEquals(List.of(1, 66, 131), game.ticksWith("play bossmusic:d ", 140));
    }

    // Guards selection: line of sight (beyond 128 blocks fails) and radius exclude entities, then the nearest qualifying one wins, whatever the spawn order.
    @Test
    void lineOfSightRadiusAndNearest() throws Exception {
        game.run("tp 4000 64 0");
        // The dragon at 150 blocks fails line of sight, and the zombie at 20 is outside radius 16,
        // so nothing plays.
        spawn("ender_dragon", 4150);
        spawn("zombie", 4020);
        lacks(game.run("tick 3"), "play bossmusic");
        spawn("wither", 4160);
        has(game.run("tick"), "play bossmusic:w ");
        // At 4008 the zombie is 12 blocks away, inside 16 and nearer than the wither, so it takes
        // over.
        has(game.run("tp 4008 64 0", "tick", "tick"), "play bossmusic:z ", "stop bossmusic:w ");
    }

    // Guards the error path: a file deleted after the scan is refused by the engine, the warning names it and nothing plays.
    @Test
    void refusedFileWarns() throws Exception {
        // The file is deleted after start, so the scan has already accepted it.
        Files.delete(game.config.resolve("music/gone.ogg"));
        game.run("tp 5000 64 0");
        spawn("arrow", 5003);
        String out = game.run("tick 2");
        has(out, "bossmusic:gone not played", "WARN com.od105.bossmusic.BossMusicManager - [bossmusic] The engine refused 'gone.ogg'");
        lacks(out, "play bossmusic:gone");
    }
}
