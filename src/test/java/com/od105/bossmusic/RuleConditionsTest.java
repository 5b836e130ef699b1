/*
 * Parses condition objects from JSON text with RuleConditions.parse, evaluates them against the
 * client state that the shared Game sets up, and checks both the match result and the issues
 * recorded during parsing. One test instance serves every test, so world changes such as
 * dimension, biome, time, weather, held items and added triggers stay in place for whatever test
 * runs later. The eval helper clears the shared issue list before each parse, so each check sees
 * only its own issues. Every RuleContext gets a structure set that holds only stronghold, plus the
 * mutable trigger set.
 */
package com.od105.bossmusic;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.util.*;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.junit.jupiter.api.*;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RuleConditionsTest {
    final Game game = new Game();
    final List<RuleValidationIssue> issues = new ArrayList<>();
    /**
     * Server triggers handed to every RuleContext; player adds example:boss here and nothing
     * removes it.
     */
    final Set<class_2960> triggers = new HashSet<>();

    @BeforeAll
    void start() throws Exception {
        game.start();
        // The data commands set synced values on entity 3, the zombie that syncedData reads back
        // later: int 3 at id 20, the component Hi at 10 and an empty optional component at 11.
        game.run("spawn zombie 10 64 0 5", "spawn arrow 3 64 0", "spawn wither 30 64 0",
                "data 3 20 int 3", "data 3 10 component Hi", "data 3 11 optional_component \"\"");
    }

    RuleEvaluation eval(String when) {
        issues.clear();
        // A null when is passed on as null instead of being parsed, so parse itself handles the
        // missing-condition case. Gson's parseString accepts the single-quoted JSON used
        // throughout.
        return RuleConditions.parse(when == null ? null : JsonParser.parseString(when), "p.json", "p:r", issues)
                .evaluate(new RuleContext(class_310.method_1551(), Set.of(class_2960.method_60654("stronghold")), triggers));
    }

    void check(boolean matches, String... whens) {
        for (String when : whens) assertEquals(matches, eval(when).matches(), when);
    }

    void issue(String when, boolean matches, String issue) {
        assertEquals(matches, eval(when).matches(), when);
        // Each issue is compared as its severity, a space, then its message, and the list must
        // hold exactly that one issue.
        assertEquals(List.of(issue), issues.stream().map(i -> i.severity() + " " + i.message()).toList());
    }

    @Test // parse errors and warnings, and what a broken or empty condition then matches
    void parseIssues() {
        // A missing condition and an empty object both match, with no issues.
        check(true, null, "{}");
        assertTrue(issues.isEmpty());
        issue("[]", false, "ERROR 'when' must be an object");
        // An invalid dimension ID is an error, yet the condition still matches. Unknown entity,
        // item and effect IDs only warn, but those conditions never match.
        issue("{'dimension':'Bad Dim'}", true, "ERROR Invalid resource ID in 'dimension'");
        issue("{'entity':'minecraft:ghost'}", false, "WARNING Unknown entity ID 'minecraft:ghost'");
        issue("{'held_item':'minecraft:stick'}", false, "WARNING Unknown item ID 'minecraft:stick'");
        issue("{'effect':'minecraft:flight'}", false, "WARNING Unknown effect ID 'minecraft:flight'");
        issue("{'colour':'red'}", true, "WARNING Unknown condition field 'colour'");
        issue("{'all':{}}", false, "ERROR 'all' must be a list");
        issue("{'all':[]}", true, "WARNING Empty 'all' condition");
        issue("{'any':[]}", false, "WARNING Empty 'any' condition");
        // Entity filters such as radius or health_below without an entity, entity_tag or
        // entity_namespace key make the whole condition fail.
        issue("{'radius':50,'health_below':1}", false, "ERROR Entity condition requires entity, entity_tag or entity_namespace");
        issue("{'entity':'zombie','synced_data':{'data_id':'x'}}", true, "ERROR Invalid synced_data condition");
    }

    @Test // nearby entity: radius, inclusive health bounds, non-living entities, synced data, tag, namespace, filters on one entity
    void entity() {
        // The zombie stands at x=10, so radius 10 matches and radius 9.9 fails, which makes the
        // radius bound inclusive. Its health fraction must be exactly 0.25 for both 0.25 bounds to
        // match while health_above 0.3 fails. Without a type, synced_data compares the value
        // alone, and entity_namespace is trimmed and case-insensitive.
        check(true, "{'entity':'zombie','radius':10}", "{'entity':'zombie','health_below':0.25}",
                "{'entity':'zombie','health_above':0.25}", "{'entity':'arrow'}",
                "{'entity':'zombie','synced_data':{'data_id':20,'type':'INT','equals':'3'}}",
                "{'entity':'zombie','synced_data':{'data_id':20,'equals':'3'}}",
                "{'entity_tag':'c:bosses'}", "{'entity_namespace':' Minecraft '}", "{'entity_tag':'undead','health_below':0.5}");
        // The arrow fails every health bound. c:bosses matches only the wither at x=30, so radius
        // 29 misses it and its health is not below 0.5. An entity_tag combined with health must
        // hold for one and the same entity.
        check(false, "{'entity':'zombie','radius':9.9}", "{'entity':'zombie','health_above':0.3}",
                "{'entity':'arrow','health_below':1}",
                "{'entity':'arrow','health_above':0}",
                "{'entity':'zombie','synced_data':{'data_id':20,'equals':'4'}}",
                "{'entity':'zombie','synced_data':{'data_id':20,'type':'float','equals':'3'}}",
                "{'entity_tag':'c:bosses','radius':29}", "{'entity_namespace':'other'}", "{'entity':'player'}",
                "{'entity_tag':'c:bosses','health_below':0.5}");
    }

    @Test // dimension, biome and tag, structure, y range, time with wrap and modulo, thunder before rain, advancement
    void world() throws Exception {
        check(true, "{'dimension':'overworld'}", "{'biome':'plains'}", "{'biome_tag':'is_overworld'}",
                "{'structure':'stronghold'}", "{'min_y':64,'max_y':64}");
        // The player stands at y 64, as the trace in composites shows, so min_y 64.5 fails while
        // the range 64..64 passes.
        check(false, "{'structure':'ancient_city'}", "{'min_y':64.5}", "{'min_y':0,'max_y':63}", "{'biome_tag':'is_end'}");
        game.run("dimension the_nether", "biome the_end");
        check(true, "{'dimension':'the_nether'}", "{'biome':'the_end'}", "{'biome_tag':'is_end'}");
        check(false, "{'dimension':'overworld'}", "{'biome_tag':'is_overworld'}");
        // time_after larger than time_before is a window that wraps past the end of the day.
        String night = "{'time_after':22000,'time_before':2000}";
        game.run("time 23000");
        check(true, night);
        game.run("time 2000");
        check(true, night);
        // 30000 is taken modulo 24000, giving 6000. That is outside the night window and fails
        // time_before 5999, but it equals both ends of 6000..6000, so both bounds are inclusive.
        game.run("time 30000");
        check(false, night, "{'time_before':5999}");
        check(true, "{'time_after':6000,'time_before':6000}", "{'time_after':6000}");
        // Thunder matches only weather thunder, not rain. After weather rain, the value 'RAIN'
        // matches, so the weather name is compared without case.
        game.run("weather thunder");
        check(true, "{'weather':'thunder'}");
        check(false, "{'weather':'rain'}", "{'weather':'clear'}");
        game.run("weather rain");
        check(true, "{'weather':'RAIN'}");
        check(false, "{'weather':'thunder'}");
        check(false, "{'advancement':'story/mine_diamond'}");
        game.run("advancement story/mine_diamond");
        check(true, "{'advancement':'story/mine_diamond'}");
    }

    @Test // held (both hands) and equipped (all slots) items and tags, air never matching, effects, server triggers
    void player() throws Exception {
        // Before anything is held or worn, air matches neither as a held item nor as an equipped
        // item.
        check(false, "{'held_item':'air'}", "{'equipped_item':'air'}", "{'effect':'speed'}",
                "{'server_trigger':'example:boss'}", "{'held_item_tag':'swords'}");
        game.run("hold diamond_sword", "equip head diamond_helmet", "equip offhand shield", "effect speed");
        triggers.add(class_2960.method_60654("example:boss"));
        // The shield matches as a held item because it is in the off hand. The diamond sword
        // matches equipped_item although it is only held, so equipped slots include both hands.
        check(true, "{'held_item':'diamond_sword'}", "{'held_item':'shield'}", "{'held_item_tag':'swords'}",
                "{'equipped_item':'diamond_helmet'}", "{'equipped_item':'diamond_sword'}",
                "{'equipped_item_tag':'swords'}", "{'effect':'speed'}", "{'server_trigger':'example:boss'}");
        check(false, "{'held_item':'diamond_helmet'}", "{'held_item':'netherite_sword'}",
                "{'effect':'glowing'}", "{'server_trigger':'example:other'}");
    }

    @Test // keys AND together; all/any evaluate every child into the trace; not negates a whole object
    void composites() throws Exception {
        game.run("weather clear");
        check(false, "{'weather':'clear','min_y':100}", "{'not':{'weather':'clear'}}", "{'any':[{'min_y':100},{'weather':'rain'}]}");
        check(true, "{'not':{'weather':'clear','min_y':100}}", "{'any':[{'min_y':100},{'weather':'clear'}]}",
                "{'all':[{'weather':'clear'},{'not':{'min_y':100}}]}");
        // The trace holds one line per child in order, then the composite's own verdict. Both
        // children appear after the first failure, so all does not stop early. min_y 100 with no
        // max_y shows the upper bound 2048.0.
        assertEquals(List.of("FAIL altitude=64 in [100.0,2048.0]", "PASS weather=clear", "FAIL all(2)"),
                eval("{'all':[{'min_y':100},{'weather':'clear'}]}").trace());
    }

    @Test // synced data: each serializer's type name and stable value; absent ids give null
    void syncedData() {
        class_1297 zombie = null;
        // Scans the client world's entities for the one whose id is 3, the zombie spawned first in
        // start.
        for (class_1297 entity : class_310.method_1551().field_1687.method_18112()) if (entity.id == 3) zombie = entity;
        // Entries come out in ascending id order, and id 11, set to an empty string, reads back as
        // the component value empty.
        assertEquals(List.of("0 byte 0", "6 pose standing", "9 float 5.0", "10 component Hi", "11 component empty", "20 int 3"),
                SyncedDataInspector.snapshot(zombie).stream().map(v -> v.id() + " " + v.type() + " " + v.value()).toList());
        // Ids -1, 7 and 21 are absent from the snapshot above, below, between and above the
        // present ids, and value returns null for each.
        for (int id : new int[] {-1, 7, 21}) assertNull(SyncedDataInspector.value(zombie, id));
    }
}
