/*
 * Writes pack files into a temporary directory, loads them through MusicFolder and RulePackList,
 * and checks the resulting rules, their order and the issue strings. The load helper creates
 * music/boss.ogg, writes each name and content pair under packs, scans the folder, loads the packs
 * and returns every issue in its string form. Rules are then looked up in byId by the id that
 * Game.id parses from text.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.id;
import static com.od105.bossmusic.PlaybackSettings.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class RulePackListTest {
    @TempDir Path dir;
    /**
     * Audio fragment used by the rules meant to load; boss.ogg is the only music file that load
     * creates.
     */
    static final String B = "'audio':{'body':'boss.ogg'}";
    final RulePackList packs = new RulePackList();

    List<String> load(String... files) throws Exception {
        Files.createDirectories(dir.resolve("music"));
        Files.createFile(dir.resolve("music/boss.ogg"));
        // The arguments alternate file name and content, stepping by two.
        for (int i = 0; i < files.length; i += 2) Files.writeString(Files.createDirectories(dir.resolve("packs")).resolve(files[i]), files[i + 1]);
        MusicFolder folder = new MusicFolder(dir);
        folder.scan();
        packs.load(folder);
        return packs.issues().stream().map(String::valueOf).toList();
    }

    AudioRule rule(String text) {
        return packs.byId().get(id(text));
    }

    @Test // rule ids, later packs overriding earlier ids, bad ids, disabled packs and rules, broken files
    void idsAndOverrides() throws Exception {
        // A rule id without a namespace takes the pack id, or the file name when the pack has
        // none, so 'own' in b.json becomes b:own, while other:x keeps its namespace.
        List<String> issues = load(
                "a.json", "{'pack':{'id':'alpha'},'rules':[{'id':'boss'," + B + "},{'id':'other:x'," + B + "},{'id':'Bad Id'}]}",
                "b.json", "{'rules':[{'id':'alpha:boss','priority':5," + B + "},{'id':'own'," + B + "}]}",
                "c.json", "{'pack':{'id':'Bad Pack','enabled':false}}",
                "d.json", "{'pack':{'id':'off','enabled':false},'rules':[{'id':'r'," + B + "}]}",
                "e.json", "{'rules':[{'id':'r','enabled':false,'audio':{'body':'gone.ogg'}},5]}",
                "f.json", "{'pack':[]}", "g.json", "{}", "h.json", "not json", "i.txt", "{'rules':[{'id':'r'," + B + "}]}");
        // Files load in name order, so b.json's alpha:boss replaces the one from a.json, with
        // priority 5, and the warning names the earlier file.
        assertEquals(Set.of(id("alpha:boss"), id("other:x"), id("b:own")), packs.byId().keySet());
        assertEquals(5, rule("alpha:boss").priority());
        assertEquals("b.json", rule("alpha:boss").pack().source());
        // The disabled pack d.json and the disabled rule in e.json raise nothing, not even the
        // missing gone.ogg, while the bad id of the disabled c.json is still an error. i.txt is
        // not read at all, which leaves seven issues.
        assertEquals(List.of("ERROR a.json [Bad Id]: Invalid or missing rule id",
                "WARNING b.json [alpha:boss]: Overrides the same rule id from a.json",
                "ERROR c.json: Pack id must match [a-z0-9_.-]+", "ERROR e.json: Rule entry must be an object",
                "ERROR f.json: 'pack' must be an object", "WARNING g.json: Pack has no 'rules' list"), issues.subList(0, 6));
        assertTrue(issues.get(6).startsWith("ERROR h.json: Invalid JSON: "));
        assertEquals(7, issues.size());
    }

    @Test // highest priority first, then the rule read later (files in name order)
    void sortOrder() throws Exception {
        // Rules sort by priority, highest first. Among the priority-10 rules, z:a comes before z:b
        // because it appears later in z.json, and both come before y:early because y.json is read
        // first.
        load("z.json", "{'rules':[{'id':'low','priority':1," + B + "},{'id':'b','priority':10," + B + "},{'id':'a','priority':10," + B + "}]}",
                "y.json", "{'rules':[{'id':'early','priority':10," + B + "},{'id':'neg','priority':-1," + B + "}]}");
        assertEquals(List.of("z:a", "z:b", "y:early", "z:low", "y:neg"), packs.rules().stream().map(r -> r.id().toString()).toList());
    }

    @Test // missing audio drops only rules with nothing playable; unknown fields, modes, categories warn; structures of kept rules
    void audioAndWarnings() throws Exception {
        // q is kept because its body 'boss', given without an extension, resolves to boss.ogg; its
        // unknown key, category and mode only warn, and its missing intro is an error. m and n
        // have nothing playable and are dropped. 'prio' is reported without a rule tag.
        List<String> issues = load("p.json", """
                {'extra':1,'pack':{'colour':'red'},'rules':[
                 {'id':'m','when':{'structure':'stronghold'},'audio':{'body':'gone.ogg'}},
                 {'id':'q','prio':1,'when':{'any':[{'structure':'ancient_city'}]},
                  'audio':{'intro':'gone.ogg','body':'boss','bass':1,'mode':'shuffle','category':'loud','outro':{'file':'boss.ogg','pitch':2}}},
                 {'id':'n'}]}""");
        assertEquals(List.of("WARNING p.json: Unknown field 'extra'", "WARNING p.json: Unknown field 'colour'",
                "ERROR p.json [p:m]: Audio file not found: gone.ogg", "ERROR p.json [p:m]: Rule has no playable audio",
                "WARNING p.json: Unknown field 'prio'", "WARNING p.json [p:q]: Unknown field 'bass'",
                "WARNING p.json [p:q]: Unknown sound category 'loud'", "ERROR p.json [p:q]: Audio file not found: gone.ogg",
                "WARNING p.json [p:q]: Unknown field 'pitch'", "WARNING p.json [p:q]: Unknown playback mode 'shuffle'",
                "ERROR p.json [p:n]: 'audio' must be an object", "ERROR p.json [p:n]: Rule has no playable audio"), issues);
        assertEquals(List.of("p:q"), packs.rules().stream().map(r -> r.id().toString()).toList());
        AudioRule.AudioSpec audio = rule("p:q").audio();
        assertEquals(List.of(new AudioRule.AudioFile("boss", id("bossmusic:boss"))), audio.body().files());
        // The unknown mode 'shuffle' leaves playback at LOOP.
        assertEquals(LOOP, audio.playback().mode());
        // Only kept rules add structures, including those inside 'any', so stronghold from the
        // dropped rule m is absent.
        assertEquals(Set.of(id("ancient_city")), packs.structureIds());
    }

    @Test // 'music' for body, 'mode'/'interval_seconds' for playback_ keys ('mode' wins), 'files' over 'file', seconds as ticks
    void aliases() throws Exception {
        // Seconds become ticks at 20 per second: an activation delay of 3 gives 60 and an interval
        // of 5 gives 100. A negative cooldown becomes 0, and a rule without exclusive_group gets
        // main_music.
        List<String> issues = load("s.json", """
                {'rules':[{'id':'studio','activation_delay_seconds':3,'cooldown_seconds':-1,'audio':{'music':'boss.ogg','mode':'interval','interval_seconds':5}},
                 {'id':'both','audio':{'body':{'files':['boss.ogg'],'file':'gone.ogg'},'music':'gone.ogg','mode':'once','playback_mode':'interval'}},
                 {'id':'nested','audio':{'body':'boss.ogg','playback_mode':'INTERVAL','playback_interval_seconds':2}}]}""");
        assertEquals(List.of(), issues);
        AudioRule studio = rule("s:studio");
        assertEquals(new PlaybackSettings(INTERVAL, 100), studio.audio().playback());
        assertEquals("boss.ogg", studio.audio().body().files().getFirst().file());
        assertEquals(List.of(60, 0, "main_music"), List.of(studio.activationDelayTicks(), studio.cooldownTicks(), studio.exclusiveGroup()));
        // In 'both', 'mode' once wins over playback_mode interval, and with no interval given the
        // default is 600 ticks. The body's files list wins over its file key, and body wins over
        // music, so neither gone.ogg raises an issue.
        assertEquals(new PlaybackSettings(ONCE, 600), rule("s:both").audio().playback());
        // playback_mode is read without regard to case, and 2 seconds give 40 ticks.
        assertEquals(new PlaybackSettings(INTERVAL, 40), rule("s:nested").audio().playback());
    }
}
