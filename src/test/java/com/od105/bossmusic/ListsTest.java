/*
 * Unit tests for the three list loaders, PlaybackSettings.read and the music folder scan, each run
 * on a fresh JUnit temp directory with no game started. The folder helper creates empty files
 * under music/ and scans them, so only a file's name and presence matter to the loaders. The json
 * helper parses the fixtures, whose single quotes Gson's lenient parser accepts. Each test writes
 * its list file, loads it against the folder and compares the entries that survive.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.id;
import static com.od105.bossmusic.PlaybackSettings.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.*;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3419;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class ListsTest {
    /**
     * JUnit supplies a new empty directory for each test method.
     */
    @TempDir Path dir;

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    MusicFolder folder(String... files) throws Exception {
        for (String file : files) {
            Path path = dir.resolve("music/" + file);
            Files.createDirectories(path.getParent());
            Files.createFile(path);
        }
        MusicFolder folder = new MusicFolder(dir);
        folder.scan();
        return folder;
    }

    static PlaybackSettings read(String text) {
        // Reads keys with the "music" prefix, defaulting to ONCE and 30 seconds; intervals come
        // back in ticks, so 30 s is 600.
        return PlaybackSettings.read(json(text), "music", ONCE, 30);
    }

    @Test // <prefix>_mode and <prefix>_interval_seconds with their defaults and fallbacks
    void playback() {
        // "Interval" matches despite its case, and 5 s becomes 100 ticks; the unprefixed "mode"
        // key is ignored.
        assertEquals(new PlaybackSettings(INTERVAL, 100), read("{'music_mode':'Interval','music_interval_seconds':5,'mode':'loop'}"));
        // An unknown mode falls back to ONCE, and a non-numeric interval falls back to the default
        // 30 s, which is 600 ticks.
        assertEquals(new PlaybackSettings(ONCE, 600), read("{'music_mode':'sometimes','music_interval_seconds':'soon'}"));
        // A negative interval clamps to 0, and the unprefixed interval_seconds is not used as a
        // fallback.
        assertEquals(new PlaybackSettings(ONCE, 0), read("{'music_interval_seconds':-3,'interval_seconds':5}"));
        // A mode of the wrong JSON type throws instead of falling back.
        assertThrows(RuntimeException.class, () -> read("{'music_mode':{}}"));
    }

    @Test // a missing list file is written as a template with an empty list
    void templates() throws Exception {
        MusicFolder folder = folder();
        // Each load on a missing file writes a template, which the loop below reads back.
        new TrackList().load(folder);
        new BookNarrationList().load(folder);
        new StructureTrackList().load(folder);
        for (String list : List.of("tracks", "books", "structures")) {
            assertEquals(0, json(Files.readString(dir.resolve(list + ".json"))).getAsJsonArray(list).size());
        }
    }

    @Test // tracks: bad entries and phases without music skipped, missing files dropped, clamps, defaults, later entity wins
    void tracks() throws Exception {
        Files.writeString(dir.resolve("tracks.json"), """
                {'tracks':[{'entity':'zombie','music':['a.ogg',' a.ogg ','gone.ogg','b'],'voice':'b.ogg','volume':1.5,'fade_in':-5,
                  'category':'loud','radius':'far','voice_interval_seconds':2,
                  'phases':[{'health_below':0.5,'music':'gone.ogg'},{'when':{'data_id':20,'equals':'3'},'music':'b.ogg'}]},
                 {'entity':'Bad Id','music':'a.ogg'}, {'music':'a.ogg'}, {'entity':'ender_dragon','music':'gone.ogg'},
                 {'entity':'arrow','music':'a.ogg','phases':[{'when':{'equals':'1'},'music':'a.ogg'}]},
                 {'entity':'wither','music':'a.ogg','category':[]},
                 {'entity':'wither','music':'a.ogg','music_mode':'once'}, {'entity':'wither','music':'b.ogg'}]}""");
        TrackList list = new TrackList();
        list.load(folder("a.ogg", "b.ogg"));
        // Only zombie and wither survive. The arrow entry, whose phase condition lacks data_id, is
        // dropped entirely, and ender_dragon has no existing file. Wither keeps the map position
        // of its first entry even though a later entry replaces it.
        assertEquals(List.of(id("zombie"), id("wither")), List.copyOf(list.byEntity().keySet()));
        Track zombie = list.byEntity().get(id("zombie"));
        // " a.ogg " is trimmed and dropped as a duplicate, gone.ogg is dropped, and "b" without an
        // extension is kept.
        assertEquals(List.of("a.ogg", "b"), zombie.musicOptions().stream().map(Track.AudioFile::file).toList());
        assertEquals(id("bossmusic:b"), zombie.voiceSound());
        // A volume of 1.5 clamps to 1 and a fade_in of −5 to 0; fade_out defaults to 60, and the
        // bad radius falls back to the default.
        assertEquals(List.of(1f, 0, 60, Track.DEFAULT_RADIUS, class_3419.field_15253, class_3419.field_15246, true, false),
                List.of(zombie.volume(), zombie.fadeIn(), zombie.fadeOut(), zombie.radius(), zombie.source(), zombie.voiceSource(),
                        zombie.muteOtherMusic(), zombie.requireLineOfSight()));
        // The 2-second voice interval becomes 40 ticks.
        assertEquals(List.of(LOOP, new PlaybackSettings(ONCE, 40)), List.of(zombie.musicPlayback().mode(), zombie.voicePlayback()));
        Track.Phase phase = zombie.phases().getFirst();
        // The health phase is dropped because gone.ogg is missing; the remaining data phase has no
        // health_below, which reads as NaN.
        assertEquals(1, zombie.phases().size());
        assertTrue(Double.isNaN(phase.healthBelow()));
        // No type was given, so the condition's type is null.
        assertEquals(new Track.SyncedDataCondition(20, null, "3"), phase.when());
        Track wither = list.byEntity().get(id("wither"));
        // The last wither entry wins, with b.ogg and the default LOOP mode.
        assertEquals(List.of("b.ogg", LOOP), List.of(wither.file(), wither.musicPlayback().mode()));
    }

    @Test // books need a match field and a playable file; blank matches are absent; bad types skip the entry
    void books() throws Exception {
        // Entries are skipped for having no match field, for having only blank or null matches,
        // for having no playable file, and for stop_on_close or category of the wrong type.
        Files.writeString(dir.resolve("books.json"), """
                {'books':[{'audio':'a.ogg'}, {'title':'  ','author':null,'audio':'a.ogg'}, {'title':'T','audio':['gone.ogg']},
                 {'title':'T','audio':'a.ogg','stop_on_close':[]}, {'title':'T','audio':'a.ogg','category':{}},
                 {'author':' Me ','audio':['gone.ogg','b.ogg','b.ogg'],'volume':-1,'category':'RECORD'}]}""");
        BookNarrationList list = new BookNarrationList();
        list.load(folder("a.ogg", "b.ogg"));
        // The author " Me " is trimmed, gone.ogg and the duplicate b.ogg are dropped, a volume of
        // −1 clamps to 0, and the interval defaults to 600 ticks.
        assertEquals(List.of(new BookNarration(null, "Me", null, List.of(new BookNarration.Audio("b.ogg", id("bossmusic:b"))),
                new PlaybackSettings(ONCE, 600), 0f, class_3419.field_15247, true)), list.entries());
    }

    @Test // structures need music or narration; voice only when narration is absent; bad types skip the entry
    void structures() throws Exception {
        // end_city has no existing file, "Bad Id" is not a valid id, and trial_chambers has a
        // wrong-typed mute_other_music, so all three are skipped.
        Files.writeString(dir.resolve("structures.json"), """
                {'structures':[{'structure':'ancient_city','music':'a.ogg','voice':'b.ogg','fade_out':-1},
                 {'structure':'stronghold','narration':['b.ogg'],'voice':'a.ogg','narration_mode':'loop'},
                 {'structure':'end_city','music':'gone.ogg','narration':'gone.ogg'}, {'structure':'Bad Id','music':'a.ogg'},
                 {'structure':'trial_chambers','music':'a.ogg','mute_other_music':{}}]}""");
        StructureTrackList list = new StructureTrackList();
        list.load(folder("a.ogg", "b.ogg"));
        assertEquals(List.of(id("ancient_city"), id("stronghold")), list.ids());
        StructureTrack city = list.entries().get(id("ancient_city")), hold = list.entries().get(id("stronghold"));
        // The city's voice becomes its narration because it gives none, and a fade_out of −1
        // clamps to 0.
        assertEquals(List.of("b.ogg", 0, ONCE, class_3419.field_15246), List.of(city.narration().getFirst().file(), city.fadeOut(),
                city.narrationPlayback().mode(), city.narrationSource()));
        // The stronghold ignores voice because narration is present, and it has no music, so its
        // music list is empty.
        assertEquals(List.of(List.of(), "b.ogg", LOOP), List.of(hold.music(), hold.narration().getFirst().file(), hold.narrationPlayback().mode()));
    }

    @Test // ids sanitised per segment; first of colliding names wins; non-Ogg skipped; rescans start over
    void musicFolder() throws Exception {
        // "Boss Theme.ogg" and "boss_theme.ogg" both sanitise to bossmusic:boss_theme, and
        // song.mp3 is not Ogg.
        MusicFolder folder = folder("Act 1/Intro.ogg", "b/Intro.ogg", "Boss Theme.ogg", "boss_theme.ogg", "song.mp3");
        Path music = dir.resolve("music");
        assertEquals(Map.of(id("bossmusic:act_1/intro"), music.resolve("Act 1/Intro.ogg"), id("bossmusic:boss_theme"),
                music.resolve("Boss Theme.ogg"), id("bossmusic:b/intro"), music.resolve("b/Intro.ogg")), folder.tracks());
        assertEquals(id("bossmusic:boss_theme"), folder.soundFor("Boss Theme"));
        // The bare name "Intro.ogg" fits both folders and resolves to act_1/intro.
        assertEquals(id("bossmusic:act_1/intro"), folder.soundFor("Intro.ogg"));
        assertEquals(id("bossmusic:b/intro"), folder.soundFor("b/Intro"));
        // boss_theme.ogg lost the id collision, so its name resolves to nothing.
        assertNull(folder.soundFor("boss_theme.ogg"));
        assertNull(folder.soundFor("song.mp3"));
        Files.delete(dir.resolve("music/Boss Theme.ogg"));
        // The rescan starts over, so the surviving file now takes the boss_theme id, and the
        // deleted name no longer resolves.
        folder.scan();
        assertEquals(id("bossmusic:boss_theme"), folder.soundFor("boss_theme.ogg"));
        assertNull(folder.soundFor("Boss Theme.ogg"));
    }
}
