package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static com.od105.bossmusic.Game.lacks;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NarrationAndStructureManagersTest {
    final Game game = new Game();

    @BeforeAll
    void start() throws Exception {
        // Every file is the 2 s fixture, so each play lasts 40 ticks.
        for (String n : "bo bl bi sa so si bz".split(" ")) game.music("two.ogg", n + ".ogg");
        game.file("books.json", """
                {"books":[{"title":"Once","audio":"bo.ogg","stop_on_close":false},
                {"title":"Loop","audio":"bl.ogg","playback_mode":"loop","stop_on_close":false},
                {"title":"Every","audio":"bi.ogg","playback_mode":"interval","playback_interval_seconds":1}]}""");
        game.file("structures.json", """
                {"structures":[{"structure":"minecraft:ancient_city","music":"sa.ogg","fade_out":10},
                {"structure":"minecraft:stronghold","music":"so.ogg","music_mode":"once"},
                {"structure":"minecraft:end_city","music":"si.ogg","music_mode":"interval","music_interval_seconds":1}]}""");
        game.file("tracks.json", """
                {"tracks":[{"entity":"minecraft:zombie","music":"bz.ogg","radius":16,"fade_out":0}]}""");
        game.start();
        // The boxes surround x = -1000, 1000 and 2000. x = 500 is outside all of them, and tests
        // return there to leave no structure music behind.
        game.run("structure minecraft:ancient_city -1020 50 -20 -980 80 20", "structure minecraft:stronghold 990 50 -10 1010 80 10",
                "structure minecraft:end_city 1990 50 -10 2010 80 10");
    }

    // Guards book narration modes: once plays a single time while open and keeps playing after close; loop stops on close even without stop_on_close.
    @Test
    void narrationOnceKeepsPlayingLoopStops() throws Exception {
        game.run("book Once Me page", "open book");
        // 60 ticks outlast the 40-tick file, yet a once book plays only at tick 1.
        assertEquals(List.of(1), game.ticksWith("play bossmusic:bo voice", 60));
        game.run("close", "tick", "open book");
        String closed = game.run("tick", "close", "tick 5", "sounds");
        // With stop_on_close false, closing leaves the once narration playing.
        lacks(closed, "stop bossmusic:bo");
        has(closed, "[sounds] bossmusic:bo voice");
        has(game.run("book Loop Me page", "open book", "tick"), "play bossmusic:bl voice");
        has(game.run("close", "tick"), "stop bossmusic:bl voice (stopped)");
    }

    // Guards interval narration: replays 24 ticks (interval 20 + grace) after each end while the book stays open.
    @Test
    void narrationIntervalReplays() throws Exception {
        game.run("book Every Me page", "open book");
        // Each replay comes 64 ticks after the last start: 40 ticks of audio plus 20 of interval
        // plus 4 of grace, so ticks 1, 65 and 129.
        assertEquals(List.of(1, 65, 129), game.ticksWith("play bossmusic:bi voice", 130));
        // Closes the book so no narration carries into other tests sharing this game.
        game.run("close", "tick");
    }

    // Guards structure music: entering plays, leaving fades it out (not a hard stop), boss music takes over inside and the structure music returns when the encounter ends.
    @Test
    void structureEnterLeaveAndBossPrecedence() throws Exception {
        has(game.run("tp -1000 64 0", "tick 20"), "play bossmusic:sa music");
        // Thirty ticks cover the 10-tick fade, which ends as "done" rather than a hard stop.
        has(game.run("tp 500 64 0", "tick 30"), "stop bossmusic:sa music (done)");
        has(game.run("tp -1000 64 0", "tick 20"), "play bossmusic:sa music");
        // The zombie 5 blocks away is within radius 16.
        String boss = game.run("spawn minecraft:zombie -995 64 0", "tick");
        has(boss, "play bossmusic:bz music", "stop bossmusic:sa music");
        lacks(game.run("tick 30"), "play bossmusic:sa");
        String number = boss.replaceAll("(?s).*as (\\d+).*", "$1");
        // For 40 ticks after the boss is removed, the structure music must stay silent. It returns
        // on the 41st tick.
        lacks(game.run("remove " + number, "tick 40"), "play bossmusic:sa");
        has(game.run("tick"), "play bossmusic:sa music");
        game.run("tp 500 64 0", "tick 30");
    }

    // Guards structure music modes: once plays a single time per entry; interval replays 24 ticks after each end.
    @Test
    void structureOnceAndInterval() throws Exception {
        game.run("tp 1000 64 0");
        // A once structure plays a single time in 130 ticks, despite its 40-tick file.
        assertEquals(1, game.ticksWith("play bossmusic:so music", 130).size());
        game.run("tp 2000 64 0");
        List<Integer> plays = game.ticksWith("play bossmusic:si music", 150);
        assertEquals(3, plays.size(), plays.toString());
        // Each gap is 40 ticks of audio plus 24.
        assertEquals(64, plays.get(1) - plays.get(0));
        assertEquals(64, plays.get(2) - plays.get(1));
        game.run("tp 500 64 0", "tick 30");
    }
}
