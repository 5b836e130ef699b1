/*
 * Runs scripted lines through one shared Game and checks the log text each batch returns, one rule
 * behaviour per test: priority and hold, activation delay, cooldown and forcing, server cues,
 * ducking, intro replay and body modes. start() makes a music file for each name from two.ogg,
 * writes the single pack p, then starts the game once. All tests drive that same game, in an order
 * the class does not fix. So each test ends with the weather, height, dimension, biome or held
 * item it changed set to a value that matches none of the rules it used.
 */
package com.od105.bossmusic;

import static com.od105.bossmusic.Game.has;
import static com.od105.bossmusic.Game.lacks;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class UnifiedAudioManagerTest {
    final Game game = new Game();

    @BeforeAll
    void start() throws Exception {
        // The fourteen names cover every intro and body file that the pack below refers to.
        for (String n : "low peer high late cool cue bed duck again_in again res_in res one every".split(" "))
            game.music("two.ogg", n + ".ogg");
        // Times in the pack are seconds, and the tests count ticks at 20 per second: a hold of 2
        // is 40 ticks, and a delay or interval of 1 is 20. low, peer and high name no
        // exclusive_group, and the priority test shows them displacing one another. Every other
        // rule has a group of its own, so again and res, or one and every, play side by side on
        // the same held item.
        game.file("packs/p.json", """
                {"pack":{"id":"p"},"rules":[
                {"id":"low","priority":1,"minimum_active_seconds":2,"when":{"weather":"rain"},"audio":{"body":"low.ogg"}},
                {"id":"peer","priority":1,"minimum_active_seconds":2,"when":{"min_y":100},"audio":{"body":"peer.ogg"}},
                {"id":"high","priority":5,"when":{"weather":"thunder"},"audio":{"body":"high.ogg"}},
                {"id":"late","exclusive_group":"d","activation_delay_seconds":1,"when":{"dimension":"minecraft:the_nether"},"audio":{"body":"late.ogg"}},
                {"id":"cool","exclusive_group":"c","cooldown_seconds":2,"when":{"biome":"minecraft:desert"},"audio":{"body":"cool.ogg"}},
                {"id":"cue","exclusive_group":"s","when":{"weather":"snow"},"audio":{"body":"cue.ogg"}},
                {"id":"bed","exclusive_group":"a","when":{"held_item":"minecraft:diamond_sword"},"audio":{"body":"bed.ogg","fade_in":0}},
                {"id":"duck","exclusive_group":"b","when":{"equipped_item":"minecraft:diamond_helmet"},
                 "audio":{"body":"duck.ogg","duck_groups":["a"],"duck_volume":0.4,"fade_out":0}},
                {"id":"again","exclusive_group":"r1","when":{"held_item":"minecraft:totem_of_undying"},"audio":{"intro":"again_in.ogg","body":"again.ogg"}},
                {"id":"res","exclusive_group":"r2","when":{"held_item":"minecraft:totem_of_undying"},
                 "audio":{"intro":"res_in.ogg","body":"res.ogg","restart_after_preempt":false}},
                {"id":"one","exclusive_group":"o","when":{"held_item":"minecraft:netherite_sword"},"audio":{"body":"one.ogg","mode":"once"}},
                {"id":"every","exclusive_group":"i","when":{"held_item":"minecraft:netherite_sword"},
                 "audio":{"body":"every.ogg","mode":"interval","interval_seconds":1}}]}""");
        game.start();
    }

    String run(String... lines) throws Exception {
        return game.run(lines);
    }

    // Guards priority/order in a group and the minimum hold: equal priority waits 40 ticks, higher breaks it, loss of match doesn't end it early.
    @Test
    void priorityAndMinimumHold() throws Exception {
        has(run("weather rain", "tick"), "Activated rule p:low");
        // peer now matches too but ties with low at priority 1, and low started on the previous
        // tick, so the 39 ticks after that pass without peer.
        lacks(run("tp 0 120 0", "tick 39"), "p:peer");
        // On the 40th tick after low started, its hold is over and peer takes its place, although
        // rain still matches low.
        has(run("tick"), "Deactivated rule p:low", "Activated rule p:peer");
        // Priority 5 beats priority 1 at once, cutting short the hold that peer began one tick
        // ago.
        has(run("weather thunder", "tick"), "Deactivated rule p:peer", "Activated rule p:high");
        // high sets no minimum, so clear weather ends it on the next tick, and peer, still
        // matching at y 120, comes back with a fresh 40-tick hold.
        has(run("weather clear", "tick"), "Deactivated rule p:high", "Activated rule p:peer");
        // At y 64 peer no longer matches, yet that fresh hold keeps it for 39 more ticks; it ends
        // on the 40th.
        lacks(run("tp 0 64 0", "tick 39"), "Deactivated rule p:peer");
        has(run("tick"), "Deactivated rule p:peer");
    }

    // Guards the activation delay: competes from the 21st consecutive matching tick, a miss restarts it, forcing still waits it out.
    @Test
    void activationDelay() throws Exception {
        // Ten nether ticks, then one overworld tick that resets the count, then 20 nether ticks:
        // the 1-second delay is 20 ticks, so 20 in a row is still one short.
        lacks(run("dimension minecraft:the_nether", "tick 10", "dimension minecraft:overworld", "tick",
                "dimension minecraft:the_nether", "tick 20"), "Activated rule p:late");
        // The 21st consecutive nether tick lets late compete, and group d has no rival, so it
        // starts.
        has(run("tick"), "Activated rule p:late");
        // late has no hold, so leaving the nether ends it on the next tick.
        has(run("dimension minecraft:overworld", "tick"), "Deactivated rule p:late");
        class_2960 late = class_2960.method_60655("p", "late");
        // play reports false for an id that no loaded rule has, and true for p:late.
        assertFalse(BossMusicClientApi.play(class_2960.method_60655("p", "nope")));
        assertTrue(BossMusicClientApi.play(late));
        // The overworld no longer matches late, but the forced rule still counts 20 ticks with no
        // start and begins on the 21st.
        lacks(run("tick 20"), "Activated rule p:late");
        has(run("tick"), "Activated rule p:late");
        // While it is forced, the rule is listed as active through the client API.
        assertTrue(BossMusicClientApi.activeRules().contains(late));
        // Once the force is stopped, nothing keeps late on in the overworld, so the next tick ends
        // it.
        BossMusicClientApi.stop(late);
        has(run("tick"), "Deactivated rule p:late");
    }

    // Guards the cooldown after deactivation (40 ticks) and that a forced rule ignores it.
    @Test
    void cooldownAndForcing() throws Exception {
        has(run("biome minecraft:desert", "tick"), "Activated rule p:cool");
        has(run("biome minecraft:plains", "tick"), "Deactivated rule p:cool");
        // The 40-tick cooldown runs from the deactivation on the previous tick, so the 39 desert
        // ticks after it pass without a start.
        lacks(run("biome minecraft:desert", "tick 39"), "Activated rule p:cool");
        // The 40th tick after deactivation clears the cooldown.
        has(run("tick"), "Activated rule p:cool");
        has(run("biome minecraft:plains", "tick"), "Deactivated rule p:cool");
        // cool ended one tick before and is both in cooldown and outside the desert, yet simulate
        // starts it on the next tick.
        has(run("/bossmusic simulate p:cool", "tick"), "Activated rule p:cool");
        // stoprule ends the simulated rule on the next tick, and in plains nothing else keeps it
        // on.
        has(run("/bossmusic stoprule", "tick"), "Deactivated rule p:cool");
    }

    // Guards server cues: the rule starts once the world's game time reaches the cue's start, and a stop before that cancels it.
    @Test
    void serverCueStartsAtGameTime() throws Exception {
        UnifiedAudioManager manager = BossMusicClient.ruleManager();
        class_2960 cue = class_2960.method_60655("p", "cue");
        // The cue is set to start 5 units past the current value of method_8510() and is then
        // stopped before that point.
        manager.serverCue(cue, true, class_310.method_1551().field_1687.method_8510() + 5);
        manager.serverCue(cue, false, 0);
        // Ten ticks carry the clock past the cancelled start, and the rule stays off.
        lacks(run("tick 10"), "Activated rule p:cue");
        manager.serverCue(cue, true, class_310.method_1551().field_1687.method_8510() + 10);
        // With a start 10 units ahead, 9 ticks are too few and the 10th reaches it, which shows
        // one unit of that clock per tick.
        lacks(run("tick 9"), "Activated rule p:cue");
        has(run("tick"), "Activated rule p:cue");
        // The stop ends the rule on the next tick.
        manager.serverCue(cue, false, 0);
        has(run("tick"), "Deactivated rule p:cue");
    }

    // Guards ducking: another group's duck_groups lowers this group's body to duck_volume while it is active only.
    @Test
    void ducking() throws Exception {
        // bed has fade_in 0, so the sound list shows it at full volume 1.00 on the tick it starts.
        has(run("hold minecraft:diamond_sword", "tick", "sounds"), "bossmusic:bed music vol=1.00");
        String ducked = run("equip head minecraft:diamond_helmet", "tick", "sounds");
        // duck lists group a, which is bed's group, so on the same tick bed drops to duck_volume
        // 0.40. duck's own line is matched only up to vol=, because its level is not checked.
        has(ducked, "bossmusic:bed music vol=0.40", "bossmusic:duck music vol=");
        // duck is not lowered by its own duck_groups.
        lacks(ducked, "bossmusic:duck music vol=0.40");
        // Taking off the helmet ends duck, and within that one tick bed is back at 1.00.
        has(run("equip head minecraft:air", "tick", "sounds"), "bossmusic:bed music vol=1.00");
        // Clears the sword so that bed does not stay active for later tests; the output is not
        // checked.
        run("hold minecraft:air", "tick");
    }

    // Guards restart_after_preempt: a returning rule replays its intro by default, and resumes at its body when false.
    @Test
    void restartAfterPreempt() throws Exception {
        // again and res sit in different groups and match the same totem, so a single tick starts
        // both intros.
        has(run("hold minecraft:totem_of_undying", "tick"), "play bossmusic:again_in", "play bossmusic:res_in");
        run("hold minecraft:air", "tick");
        // After one tick with an empty hand, holding the totem again brings both rules back.
        String again = run("hold minecraft:totem_of_undying", "tick");
        // The trailing space in "play bossmusic:res " and "again " keeps these strings from
        // matching the longer res_in and again_in ids. So again replays its intro, while res goes
        // straight to its body.
        has(again, "play bossmusic:again_in", "play bossmusic:res ");
        lacks(again, "play bossmusic:res_in", "play bossmusic:again ");
        run("hold minecraft:air", "tick");
    }

    // Guards body playback modes: once plays a single time; interval replays 24 ticks (interval 20 + engine grace) after each end.
    @Test
    void onceAndIntervalBody() throws Exception {
        // Each list records the loop's tick numbers, counted from 1, at which that log line
        // appeared.
        List<Integer> one = new ArrayList<>(), every = new ArrayList<>(), ends = new ArrayList<>();
        // Holding the sword takes effect with the first tick of the loop.
        run("hold minecraft:netherite_sword");
        for (int t = 1; t <= 130; t++) {
            String out = run("tick");
            if (out.contains("play bossmusic:one")) one.add(t);
            if (out.contains("play bossmusic:every")) every.add(t);
            if (out.contains("stop bossmusic:every music (ended)")) ends.add(t);
        }
        // Clears the sword before the asserts, so a failing assert does not leave both rules
        // matching for later tests.
        run("hold minecraft:air", "tick");
        assertEquals(List.of(1), one);
        // every's body runs 40 ticks each time (1 to 41, and 65 to 105), and each replay comes 24
        // ticks after an end: 41 + 24 = 65, and 105 + 24 = 129.
        assertEquals(List.of(41, 105), ends);
        assertEquals(List.of(1, 65, 129), every);
    }
}
