/*
 * Checks the structure networking with one game holding an ancient city box around the origin and
 * a second joined player. The payload codecs must round-trip, with lists capped at 128 entries.
 * The server tracker must send structure state on subscribe and on change. The API counts must
 * include only players whose client has the mod. The tests share the host player, and the tracker
 * test moves it back to the origin before ending.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.id;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.IntStream;
import net.minecraft.*;
import org.junit.jupiter.api.*;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NetworkTest {
    final Game game = new Game();
    final class_2960 city = id("ancient_city"), boss = id("example:boss");

    @BeforeAll
    void start() throws Exception {
        game.start();
        game.run("structure minecraft:ancient_city -5 60 -5 5 70 5", "join Bob");
    }

    static List<class_2960> ids(int count) {
        return IntStream.range(0, count).mapToObj(i -> id("x:s" + i)).toList();
    }

    /**
     * Encodes, then decodes, and asserts that no bytes remain, so any mismatch between encode and
     * decode fails here.
     */
    static <T> T trip(class_9139<class_9129, T> codec, T value) {
        class_9129 buf = new class_9129();
        codec.encode(buf, value);
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return back;
    }

    List<class_3222> players() {
        return class_310.method_1551().server().method_3760().method_14571();
    }

    /**
     * runTasks runs the client work queued by the action before the current structure is read.
     */
    class_2960 after(Runnable action) {
        action.run();
        class_310.method_1551().runTasks();
        return BossMusicClient.currentStructure();
    }

    @Test // payloads round-trip through their codecs; lists over 128 entries fail on encode and on decode
    void codecs() {
        assertEquals(new StructureStatePayload(ids(128)), trip(StructureStatePayload.STREAM_CODEC, new StructureStatePayload(ids(128))));
        assertEquals(new StructureSubscriptionPayload(ids(128)), trip(StructureSubscriptionPayload.STREAM_CODEC, new StructureSubscriptionPayload(ids(128))));
        ServerAudioCuePayload cue = new ServerAudioCuePayload(boss, true, 12_345_678_901L);
        assertEquals(cue, trip(ServerAudioCuePayload.STREAM_CODEC, cue));
        // 129 entries, one over the cap, must fail already on encode.
        assertThrows(RuntimeException.class, () -> StructureStatePayload.STREAM_CODEC.encode(new class_9129(), new StructureStatePayload(ids(129))));
        assertThrows(RuntimeException.class, () -> StructureSubscriptionPayload.STREAM_CODEC.encode(new class_9129(), new StructureSubscriptionPayload(ids(129))));
        for (class_9139<class_9129, ?> codec : List.of(StructureStatePayload.STREAM_CODEC, StructureSubscriptionPayload.STREAM_CODEC)) {
            class_9129 buf = new class_9129();
            // Writes a 129 count and 129 ids by hand, because the encoder refuses them, so that
            // the decoder sees an over-cap list.
            buf.writeVarInt(129);
            ids(129).forEach(id -> class_2960.field_48267.encode(buf, id));
            assertThrows(RuntimeException.class, () -> codec.decode(buf));
        }
    }

    @Test // subscriptions dedupe before the 128 cap; state is sent on subscribe and on change only; logout ends tracking
    void tracker() {
        class_3222 host = players().getFirst();
        // 200 copies of one id plus the city dedupe to 2 entries, well under the cap, so the city
        // is reported.
        List<class_2960> repeated = new ArrayList<>(Collections.nCopies(200, id("stronghold")));
        repeated.add(city);
        assertEquals(city, after(() -> StructureServerTracker.subscribe(new StructureSubscriptionPayload(repeated), host)));
        // 128 distinct ids plus the city make 129 after dedupe, so the subscription is refused and
        // no structure is reported.
        List<class_2960> over = new ArrayList<>(ids(128));
        over.add(city);
        assertNull(after(() -> StructureServerTracker.subscribe(new StructureSubscriptionPayload(over), host)));
        assertEquals(city, after(() -> StructureServerTracker.subscribe(new StructureSubscriptionPayload(List.of(city)), host)));
        BossMusicClient.structuresChanged(List.of());
        host.field_6012 = 10;
        assertNull(after(() -> StructureServerTracker.tick(host)));
        // 50, 64, 50 lies outside the city box, which spans −5..5 on x and z.
        host.setPos(50, 64, 50);
        BossMusicClient.structuresChanged(List.of(city));
        host.field_6012 = 15;
        assertEquals(city, after(() -> StructureServerTracker.tick(host)));
        host.field_6012 = 20;
        assertNull(after(() -> StructureServerTracker.tick(host)));
        host.setPos(0, 64, 0);
        host.field_6012 = 30;
        // After logout the tracker no longer follows the host, so a tick sends nothing and the
        // current structure stays null.
        StructureServerTracker.logout(host);
        assertNull(after(() -> StructureServerTracker.tick(host)));
    }

    @Test // cue counts include only players whose client has the mod
    void apiCounts() {
        List<class_3222> players = players();
        // With two players, only one counts, so only one client has the mod.
        assertEquals(1, BossMusicApi.play(players, boss));
        assertEquals(1, BossMusicApi.stop(players, boss));
        // The second player lacks the mod, so play reports false.
        assertFalse(BossMusicApi.play(players.get(1), boss));
        assertTrue(BossMusicApi.stop(players.getFirst(), boss));
    }
}
