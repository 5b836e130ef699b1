package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.client.main.Main;

/**
 * Test harness: the stand-in game started in this JVM on a temporary game dir, fed typed lines, with what it prints
 * captured. The mod keeps static client state, so each test class starts one game (surefire forks a JVM per class).
 */
final class Game {
    final Path dir;
    final Path config;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Main main;

    Game() {
        try {
            dir = Files.createTempDirectory("bossmusic");
            // This creates config/bossmusic/music. config is its parent, config/bossmusic.
            config = Files.createDirectories(dir.resolve("config/bossmusic/music")).getParent();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies a test Ogg file ("two.ogg": 2 s, "three.ogg": 3 s) into the music folder under a name. */
    Game music(String fixture, String name) {
        // Files.copy without REPLACE_EXISTING fails on a name already present, so each name can be
        // copied only once per game.
        try (InputStream in = Game.class.getResourceAsStream("/" + fixture)) {
            Files.copy(in, config.resolve("music").resolve(name));
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a file under config/bossmusic (e.g. "tracks.json", "packs/boss.json"). */
    Game file(String name, String content) {
        try {
            // Creates missing parents for nested names such as packs/bad.json.
            Files.createDirectories(config.resolve(name).getParent());
            Files.writeString(config.resolve(name), content);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the game; options as on the command line (--mods ID,..., --vanilla-server). Returns the start's output. */
    String start(String... options) throws Exception {
        // Redirects standard output for the whole JVM into the buffer, with autoflush so nothing
        // is left unread.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The value after --mods is a comma list. --mods given as the last option has no value and
        // fails here.
        int mods = Arrays.asList(options).indexOf("--mods");
        main = new Main(dir, mods < 0 ? Set.of() : Set.of(options[mods + 1].split(",")),
                Arrays.asList(options).contains("--vanilla-server"));
        return take();
    }

    /** Runs typed lines (as the game's standard input) and returns what they printed. */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            // A false result from handle makes the game quit.
            if (!main.handle(line)) main.quit();
        }
        return take();
    }

    /** The ticks (1..count, one line each) whose output holds the text. */
    List<Integer> ticksWith(String text, int count) throws Exception {
        List<Integer> at = new ArrayList<>();
        // Each tick is run on its own so a match can be tied to a tick number, counting from 1.
        for (int t = 1; t <= count; t++) if (run("tick").contains(text)) at.add(t);
        return at;
    }

    static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), p + " missing in:\n" + out);
    }

    static void lacks(String out, String... parts) {
        for (String p : parts) assertFalse(out.contains(p), p + " present in:\n" + out);
    }

    static class_2960 id(String text) {
        return class_2960.method_60654(text);
    }

    /**
     * Resets the buffer so each call returns only new output, and echoes it to stderr so it still
     * shows in test logs.
     */
    private String take() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        System.err.print(text);
        return text;
    }
}
