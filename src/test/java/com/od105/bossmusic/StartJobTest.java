/*
 * Starts a fresh Game after deleting its music folder, then checks what the first start logs and
 * writes under the config directory: the music folder, three list templates, a disabled example
 * pack and a copy of the pack schema. It then runs validate and a command suggestion against that
 * fresh state.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

class StartJobTest {
    // Job 1: a first start runs both entrypoints and writes config/bossmusic/ with every template.
    @Test
    void firstStartWritesTheConfigFolder() throws Exception {
        Game game = new Game();
        // The music folder is deleted first, so the later isDirectory check shows that start
        // creates it again.
        Files.delete(game.config.resolve("music"));
        String out = game.start();
        assertTrue(out.contains("0 unified audio rule(s) loaded from 1 pack file(s), 0 issue(s)"), out);
        assertTrue(out.contains("[world] joined singleplayer world as Player"), out);
        assertTrue(Files.isDirectory(game.config.resolve("music")));
        // Each list template holds _help and _example keys plus an empty array named after the
        // file.
        for (String list : new String[] {"tracks", "books", "structures"}) {
            JsonObject json = read(game, list + ".json");
            assertTrue(json.has("_help") && json.has("_example"), list);
            assertEquals(0, json.getAsJsonArray(list).size(), list);
        }
        JsonObject example = read(game, "packs/example.json");
        assertEquals("../bossmusic-pack.schema.json", example.get("$schema").getAsString());
        assertFalse(example.getAsJsonObject("pack").get("enabled").getAsBoolean());
        // The written schema must equal the bundled resource byte for byte.
        try (var bundled = RulePackList.class.getResourceAsStream("/bossmusic-pack.schema.json")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(game.config.resolve("bossmusic-pack.schema.json")));
        }
        // The example pack is disabled, so validate counts no rules. The suggestion lists play and
        // stop for the server command.
        out = game.run("/bossmusic validate", "suggest /bossmusicserver ");
        assertTrue(out.contains("(green) 0 rules loaded, 0 errors, 0 warnings"), out);
        assertTrue(out.contains("[suggest] play stop"), out);
    }

    private static JsonObject read(Game game, String name) throws Exception {
        return JsonParser.parseString(Files.readString(game.config.resolve(name))).getAsJsonObject();
    }
}
