/*
 * Drives one game, started once for the class, through boss recording sessions by typing commands,
 * then checks the chat replies, the draft pack JSON and the Markdown report written under the
 * config folder. The spawn helper pulls the entity number out of a reply so later lines can
 * address that entity. The files helper finds outputs by their name prefix. Both tests share the
 * game and its config folder, so each test looks only for files whose prefix names its own entity
 * type.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BossRecordingManagerTest {
    final Game game = new Game();

    @BeforeAll
    void start() throws Exception {
        game.start();
    }

    String spawn(String line) throws Exception {
        // The greedy leading (?s).* makes the last "as <digits>" win, so output ending "… as 42"
        // yields "42"; with no match the whole output comes back unchanged.
        return game.run(line).replaceAll("(?s).*as (\\d+).*", "$1");
    }

    List<Path> files(String dir, String prefix) throws Exception {
        // Files.list holds the directory open until the stream is closed, hence
        // try-with-resources; callers use getFirst, which throws if nothing matched.
        try (Stream<Path> s = Files.list(game.config.resolve(dir))) {
            return s.filter(p -> p.getFileName().toString().startsWith(prefix)).toList();
        }
    }

    // Guards stable transitions (held 20 ticks, flickers dropped), grouping within 30 ticks, markers, and the draft pack and report built from them.
    @Test
    void transitionsSuggestionsDraftAndReport() throws Exception {
        String w = spawn("spawn minecraft:wither 6 64 0");
        // Sets the baseline for synced data ids 20, 21 and 22 before recording starts, and aims at
        // the wither so record start picks it as target.
        game.run("data " + w + " 20 boolean false", "data " + w + " 21 int 0", "data " + w + " 22 string x", "look " + w);
        has(game.run("/bossmusic record start"), "Recording minecraft:wither.");
        // This true lasts only 19 ticks before reverting, one short of the 20-tick hold, so it
        // must add no transition.
        game.run("data " + w + " 20 boolean true", "tick 19", "data " + w + " 20 boolean false", "tick");
        // Three changes start on the same tick: the boolean, health 150 (shown as 50.0% in the
        // report) and a string holding a pipe and a backtick.
        game.run("data " + w + " 20 boolean true", "health " + w + " 150", "data " + w + " 22 string a|`b", "tick 19");
        has(game.run("/bossmusic record status"), "s, 0 transitions");
        // The 20th tick makes all three changes stable at once, and the marker lands at 40 ticks,
        // reported as 2.0 s.
        has(game.run("tick", "/bossmusic record mark", "/bossmusic record status"), ": 2.0 s, 3 transitions, 1 markers");
        // The two int changes start 31 ticks apart (10 + 20 + 11 − 10 = 31), one tick past the
        // 30-tick grouping window.
        game.run("tick 10", "data " + w + " 21 int 5", "tick 20", "tick 11", "data " + w + " 21 int 6", "tick 20");
        has(game.run("/bossmusic record status"), "5 transitions, 1 markers");
        // Killing the target ends the recording on the following tick.
        has(game.run("kill " + w, "tick"), "Recording of minecraft:wither finished: 3 phase suggestions, draft saved as recording_minecraft_wither_");
        JsonObject draft = JsonParser.parseString(Files.readString(files("packs", "recording_minecraft_wither_").getFirst())).getAsJsonObject();
        assertFalse(draft.getAsJsonObject("pack").get("enabled").getAsBoolean());
        JsonArray rules = draft.getAsJsonArray("rules");
        // The first rule is the base entity rule; the three suggestions follow it in time order.
        assertEquals(4, rules.size());
        String[] expected = {"phase_1 100 {\"entity\":\"minecraft:wither\",\"radius\":64}",
                "phase_2 120 {\"entity\":\"minecraft:wither\",\"radius\":64,\"synced_data\":{\"data_id\":20,\"type\":\"boolean\",\"equals\":\"true\"}}",
                "phase_3 130 {\"entity\":\"minecraft:wither\",\"radius\":64,\"health_below\":0.51}",
                "phase_4 140 {\"entity\":\"minecraft:wither\",\"radius\":64,\"synced_data\":{\"data_id\":21,\"type\":\"int\",\"equals\":\"6\"}}"};
        for (int i = 0; i < 4; i++) {
            JsonObject rule = rules.get(i).getAsJsonObject();
            // The priority and the when object are compared through Gson's compact toString, so
            // key order in the written JSON matters.
            assertEquals(expected[i], rule.get("id").getAsString() + " " + rule.get("priority") + " " + rule.get("when"));
        }
        // The stinger path is built from the entity path "wither" and the phase id.
        assertEquals("recorded/wither/phase_3_intro.ogg", rules.get(2).getAsJsonObject().getAsJsonObject("audio").get("stinger").getAsString());
        // The report escapes a pipe inside a table cell as \| and turns the backtick into ', so
        // "a|`b" becomes `a\|'b`.
        has(Files.readString(files("recordings", "recording_minecraft_wither_").getFirst()), "- Completion: entity defeated",
                "- Health range observed: 100.0% → 0.0%", "- Stable synchronized transitions: 5", "- Suggested phases: 3",
                "|data[20] boolean = `true`|stable synced-data change|", "|2.0s|50.0%|health threshold|manual marker|",
                "|22|string|`x`|`a\\|'b`|", "|defeated|");
    }

    // Guards cancel (no files, nothing active after) and the end by itself on the 101st tick without the target.
    @Test
    void cancelAndLostTarget() throws Exception {
        String z = spawn("spawn minecraft:zombie 0 64 6");
        game.run("look " + z, "/bossmusic record start");
        has(game.run("/bossmusic record cancel", "/bossmusic record stop"), "Recording cancelled.", "No recording is active.");
        // Cancel must leave no draft pack behind.
        assertEquals(0, files("packs", "recording_minecraft_zombie_").size());
        // The zombie is removed right after the start, so the target is gone from the very first
        // tick.
        has(game.run("/bossmusic record start", "remove " + z), "Recording minecraft:zombie.");
        // 100 ticks without the target must not end the recording; the next tick does.
        assertFalse(game.run("tick 100").contains("finished"));
        has(game.run("tick"), "Recording of minecraft:zombie finished: 0 phase suggestions");
        has(Files.readString(files("recordings", "recording_minecraft_zombie_").getFirst()), "- Completion: entity left client tracking range");
    }
}
