/*
 * Starts a game with the Configuration library enabled and checks that the boss, book and
 * structure lists seed its bossmusic.json. Edits to that file are then made through the edit
 * helper. A reload picks up a disabled track. A plain tick picks up a volume change without
 * rebuilding the sound pack. A changed music list rebuilds the pack and swaps the playing sound.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ConfigurationJobTest {
    /**
     * Set by the test before any call to edit.
     */
    private Path file;

    /**
     * Applies the change to every track whose entity matches and rewrites the whole file as
     * compact JSON; with no match, the same content is written back.
     */
    private void edit(String entity, Consumer<JsonObject> change) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement track : json.getAsJsonArray("tracks")) {
            if (track.getAsJsonObject().get("entity").getAsString().equals(entity)) change.accept(track.getAsJsonObject());
        }
        Files.writeString(file, json.toString());
    }

    // Job 10: with the Configuration library the lists come from its seeded file, reloaded and live-edited.
    @Test
    void configurationFileDrivesTheLists() throws Exception {
        Game game = new Game().music("three.ogg", "boss.ogg").music("two.ogg", "book.ogg").music("two.ogg", "city.ogg")
                .file("tracks.json", """
                        {"tracks": [{"entity": "minecraft:wither", "music": "boss.ogg", "fade_in": 0},
                         {"entity": "minecraft:zombie", "music": "boss.ogg"}]}""")
                .file("books.json", """
                        {"books": [{"title": "Tale", "audio": "book.ogg"}]}""")
                .file("structures.json", """
                        {"structures": [{"structure": "minecraft:stronghold", "music": "city.ogg"}]}""");
        file = game.dir.resolve("config/bossmusic.json");
        // The slot counts follow the seeded lists: 2 tracks, 1 book and 1 structure.
        assertTrue(game.start("--mods", "configuration").contains("Configuration enabled with 2 boss, 1 book and 1 structure slots"));
        String seeded = Files.readString(file);
        assertTrue(seeded.contains("\"minecraft:zombie\"") && seeded.contains("\"Tale\"") && seeded.contains("\"city.ogg\""), seeded);
        // Disabling the zombie leaves 1 of the 2 tracks after the reload.
        edit("minecraft:zombie", track -> track.addProperty("enabled", false));
        assertTrue(game.run("/bossmusic reload").contains("[chat] (green) 1 track(s) loaded"));
        edit("minecraft:wither", track -> track.addProperty("volume", 0.25));
        // No music file changed, so the tick applies the edit without a "Pack bossmusic" rebuild
        // line.
        String edited = game.run("tick");
        assertTrue(edited.contains("1 boss track(s) ready from Configuration") && !edited.contains("Pack bossmusic"), edited);
        assertTrue(game.run("spawn minecraft:wither 0 64 5", "tick").contains("[sound] play bossmusic:boss music vol=0.25"));
        game.music("two.ogg", "new.ogg");
        // The pack now holds 4 sound events (boss, book, city, new); the playing boss sound is
        // stopped and new.ogg starts at the edited volume 0.25.
        edit("minecraft:wither", track -> track.add("music", JsonParser.parseString("[\"new.ogg\"]")));
        String live = game.run("tick");
        assertTrue(live.contains("[sound] stop bossmusic:boss") && live.contains("music\"): 4 sound events")
                && live.contains("[sound] play bossmusic:new music vol=0.25"), live);
    }
}
