/*
 * Each client tick, this picks at most one winning rule per exclusive group from the loaded rule
 * packs and keeps the playing audio in step with those winners. tick runs every rule's condition,
 * adds local and server overrides, activation delays and cooldowns, and lets rules still inside
 * their minimum active time keep their group. It then deactivates losers and activates new
 * winners. Each ActivePlayback drives its rule from intro to body, while stingers, outros and
 * faded-out bodies live on as tails until the engine stops reporting them. Ducking and the
 * silencer run last, against the active and tail sets as they stand after that tick's changes.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;
import com.od105.bossmusic.mixin.GuiAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

import org.slf4j.Logger;

public final class UnifiedAudioManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Consecutive ticks a sound may be reported as not playing before it counts as finished;
     * shared by tails and by active playback.
     */
    private static final int ENGINE_GRACE_TICKS = 5;

    private final RulePackList packs;
    private final class_5819 random = class_5819.method_43047();
    private final OtherMusicSilencer silencer = new OtherMusicSilencer();
    /**
     * Keyed by exclusive group name, so a group holds at most one playback; insertion order sets
     * the order of ticking, ducking and debug output.
     */
    private final Map<String, ActivePlayback> active = new LinkedHashMap<>();
    /**
     * Sounds no group owns any more (stingers, outros, fading bodies), kept so controlsMusic and
     * the silencer still see them until they end.
     */
    private final List<Tail> tails = new ArrayList<>();
    /**
     * Ticks left before a deactivated rule may win again without being forced; each tick lowers
     * every entry by one, down to 0.
     */
    private final Map<class_2960, Integer> cooldowns = new HashMap<>();
    /**
     * Consecutive ticks on which a rule's evaluation matched; a miss removes the entry, which
     * restarts the activation delay.
     */
    private final Map<class_2960, Integer> matchingTicks = new HashMap<>();
    private final Map<class_2960, RuleEvaluation> evaluations = new LinkedHashMap<>();
    private final Set<class_2960> forcedRules = new LinkedHashSet<>();
    private final Set<class_2960> serverTriggers = new LinkedHashSet<>();
    private final Map<class_2960, Long> pendingServerStarts = new LinkedHashMap<>();
    /**
     * Rules activated at least once; a later activation skips the intro unless the rule sets
     * restartAfterPreempt.
     */
    private final Set<class_2960> activatedBefore = new HashSet<>();

    public UnifiedAudioManager(RulePackList packs) {
        this.packs = packs;
    }

    /**
     * An active group with no current sound, for example between interval plays, does not count
     * here; only current sounds and tails in one of the two checked categories do.
     */
    public boolean controlsMusic() {
        return active.values().stream().anyMatch(state -> state.current != null
                && (state.current.method_4774() == class_3419.field_15253
                || state.current.method_4774() == class_3419.field_15247))
                || tails.stream().anyMatch(tail -> tail.sound.method_4774() == class_3419.field_15253
                || tail.sound.method_4774() == class_3419.field_15247);
    }

    public boolean hasActiveGroup(String group) {
        return active.containsKey(group);
    }

    public Set<class_2960> activeRuleIds() {
        Set<class_2960> result = new LinkedHashSet<>();
        active.values().forEach(state -> result.add(state.rule.id()));
        return result;
    }

    public Map<class_2960, RuleEvaluation> evaluations() {
        return Map.copyOf(evaluations);
    }

    public Map<String, DebugGroup> debugGroups() {
        Map<String, DebugGroup> result = new LinkedHashMap<>();
        active.forEach((group, state) -> result.put(group, state.debug()));
        return result;
    }

    public int cooldown(class_2960 id) {
        return cooldowns.getOrDefault(id, 0);
    }

    public int matchingTicks(class_2960 id) {
        return matchingTicks.getOrDefault(id, 0);
    }

    /**
     * Only ids present in the loaded packs can be forced. A forced rule matches and ignores its
     * cooldown, but its activation delay still applies.
     */
    public boolean force(class_2960 id) {
        if (!packs.byId().containsKey(id)) {
            return false;
        }
        forcedRules.add(id);
        return true;
    }

    public void unforce(class_2960 id) {
        forcedRules.remove(id);
    }

    public void clearForced() {
        forcedRules.clear();
    }

    /**
     * Unlike force, this does not check the id; an id with no rule simply never affects
     * evaluation.
     */
    public void serverPlay(class_2960 id) {
        serverTriggers.add(id);
    }

    public void serverStop(class_2960 id) {
        serverTriggers.remove(id);
    }

    /**
     * A stop cue cancels both a pending start and a running trigger, while a play cue only
     * schedules one, and a second play cue for the same id replaces the earlier start time.
     */
    public void serverCue(class_2960 id, boolean play, long startGameTime) {
        if (!play) {
            pendingServerStarts.remove(id);
            serverTriggers.remove(id);
        } else {
            pendingServerStarts.put(id, startGameTime);
        }
    }

    public void clearServerTriggers() {
        serverTriggers.clear();
        pendingServerStarts.clear();
    }

    public void tick(class_310 minecraft, Set<class_2960> structures) {
        // attach runs before the early return, so it is called on every tick.
        silencer.attach(minecraft);
        // Without a player, a level or any rules, all sound stops at once; cooldowns, forces and
        // server triggers survive.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null || packs.rules().isEmpty()) {
            stopNow(minecraft);
            evaluations.clear();
            return;
        }

        // For example, a cooldown of 3 reads 2, 1, 0 on the next three ticks and then stays at 0.
        cooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
        // A cue is released on the first tick whose game time is at or past its start, e.g. start
        // 1000 fires at time 1000, or later if that time was missed.
        Iterator<Map.Entry<class_2960, Long>> pending = pendingServerStarts.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<class_2960, Long> cue = pending.next();
            if (minecraft.field_1687.method_8510() >= cue.getValue()) {
                serverTriggers.add(cue.getKey());
                pending.remove();
            }
        }

        RuleContext context = new RuleContext(minecraft, structures, serverTriggers);
        Map<String, AudioRule> winners = evaluate(context);

        // While a rule is within its minimum active time it keeps its group,
        // unless a rule with strictly higher priority wins the group.
        for (Map.Entry<String, ActivePlayback> entry : List.copyOf(active.entrySet())) {
            ActivePlayback state = entry.getValue();
            AudioRule winner = winners.get(entry.getKey());
            // Example: minimumActiveTicks 100 and activeTicks 40 means a hold. With no winner at
            // all, the held rule is put back even though it no longer matches; a rival of equal or
            // lower priority is overruled.
            boolean minimumHold = state.activeTicks < state.rule.minimumActiveTicks();
            if (winner == null && minimumHold) {
                winners.put(entry.getKey(), state.rule);
                continue;
            }
            if (winner == null || winner.id().equals(state.rule.id())
                    || !minimumHold || winner.priority() > state.rule.priority()) {
                continue;
            }
            winners.put(entry.getKey(), state.rule);
        }

        // The union covers groups that lost their winner, so they are deactivated, as well as
        // groups that gained one.
        Set<String> groups = new LinkedHashSet<>(active.keySet());
        groups.addAll(winners.keySet());
        for (String group : groups) {
            ActivePlayback current = active.get(group);
            AudioRule next = winners.get(group);
            // The old playback is deactivated first, so its sound is already a tail when the new
            // rule starts; a rule that keeps winning keeps its running playback.
            if (current != null && (next == null || !current.rule.id().equals(next.id()))) {
                deactivate(minecraft, current);
                active.remove(group);
            }
            if (next != null && !active.containsKey(group)) {
                activate(minecraft, next);
            }
        }

        // Playbacks tick only after the group changes; ducking then uses the final active set, and
        // policing sees the newest current sounds.
        active.values().forEach(playback -> playback.tick(minecraft));
        tickTails(minecraft);
        applyDucking();
        policeOtherMusic(minecraft);
    }

    private Map<String, AudioRule> evaluate(RuleContext context) {
        // Every rule is evaluated and recorded for debugging, even one that cannot win this tick.
        evaluations.clear();
        Map<String, AudioRule> winners = new LinkedHashMap<>();
        for (AudioRule rule : packs.rules()) {
            RuleEvaluation result = rule.condition().evaluate(context);
            // A local force and a server trigger have the same effect.
            boolean forced = forcedRules.contains(rule.id()) || serverTriggers.contains(rule.id());
            if (forced) {
                List<String> trace = new ArrayList<>(result.trace());
                trace.add("PASS externally forced rule");
                result = new RuleEvaluation(true, trace);
            }
            evaluations.put(rule.id(), result);
            if (!result.matches()) {
                matchingTicks.remove(rule.id());
                continue;
            }
            // Example: activationDelayTicks 20 skips matched counts 1 to 20, so the rule can first
            // win on its 21st consecutive matching tick; with 0 it can win on the first.
            int matched = matchingTicks.merge(rule.id(), 1, Integer::sum);
            if (matched <= rule.activationDelayTicks()) {
                continue;
            }
            if (cooldown(rule.id()) > 0 && !forced) {
                continue;
            }
            AudioRule existing = winners.get(rule.exclusiveGroup());
            if (existing == null || better(rule, existing)) {
                winners.put(rule.exclusiveGroup(), rule);
            }
        }
        return winners;
    }

    /**
     * Higher priority wins, then higher order, then the lexically smaller id string; e.g. with
     * equal priority and order, "a:x" beats "b:y".
     */
    private static boolean better(AudioRule candidate, AudioRule existing) {
        if (candidate.priority() != existing.priority()) {
            return candidate.priority() > existing.priority();
        }
        if (candidate.order() != existing.order()) {
            return candidate.order() > existing.order();
        }
        return candidate.id().toString().compareTo(existing.id().toString()) < 0;
    }

    private void activate(class_310 minecraft, AudioRule rule) {
        // The silencer silences everything only when this manager has no playback or tail yet;
        // otherwise policeOtherMusic handles it later in the tick.
        if (rule.audio().muteOtherMusic()) {
            minecraft.method_1538().method_4859();
            if (active.isEmpty() && tails.isEmpty()) {
                silencer.silenceAll(minecraft);
            }
        }
        // Example: a rule active before without restartAfterPreempt starts straight at its body
        // when it wins again.
        boolean skipIntro = activatedBefore.contains(rule.id()) && !rule.audio().restartAfterPreempt();
        ActivePlayback state = new ActivePlayback(rule, skipIntro);
        active.put(rule.exclusiveGroup(), state);
        activatedBefore.add(rule.id());
        state.start(minecraft);
        playTail(minecraft, rule, rule.audio().stinger(), RuleSound.Stage.STINGER);
        LOGGER.info("[{}] Activated rule {} in group '{}' (priority {})", BossMusic.MODID,
                rule.id(), rule.exclusiveGroup(), rule.priority());
    }

    /**
     * The caller removes the group from active. The current sound fades out as a tail instead of
     * stopping, and the cooldown restarts at the rule's full cooldownTicks.
     */
    private void deactivate(class_310 minecraft, ActivePlayback state) {
        if (state.current != null) {
            state.current.fadeOut();
            tails.add(new Tail(state.current));
        }
        playTail(minecraft, state.rule, state.rule.audio().outro(), RuleSound.Stage.OUTRO);
        cooldowns.put(state.rule.id(), state.rule.cooldownTicks());
        LOGGER.info("[{}] Deactivated rule {}", BossMusic.MODID, state.rule.id());
    }

    /**
     * Does nothing for a stage with no files; otherwise it plays one file chosen at random and
     * keeps it as a tail.
     */
    private void playTail(class_310 minecraft, AudioRule rule, AudioRule.AudioStage stage, RuleSound.Stage kind) {
        if (stage.files().isEmpty()) {
            return;
        }
        AudioRule.AudioFile file = stage.files().get(random.method_43048(stage.files().size()));
        RuleSound sound = new RuleSound(rule, file, stage, kind, false);
        minecraft.method_1483().method_4873(sound);
        tails.add(new Tail(sound));
        showSubtitle(minecraft, stage);
    }

    /**
     * A tail is dropped on its sixth consecutive tick without playing; any playing tick resets the
     * count.
     */
    private void tickTails(class_310 minecraft) {
        Iterator<Tail> iterator = tails.iterator();
        while (iterator.hasNext()) {
            Tail tail = iterator.next();
            if (minecraft.method_1483().method_4877(tail.sound)) {
                tail.inactiveTicks = 0;
                continue;
            }
            if (++tail.inactiveTicks > ENGINE_GRACE_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * A group's multiplier is the lowest duckVolume among active rules that list it, or 1.0 if
     * none does; e.g. sources at 0.5 and 0.3 give 0.3. Tails are never ducked.
     */
    private void applyDucking() {
        for (Map.Entry<String, ActivePlayback> target : active.entrySet()) {
            float multiplier = 1.0f;
            for (Map.Entry<String, ActivePlayback> source : active.entrySet()) {
                if (source.getValue().rule.audio().duckGroups().contains(target.getKey())) {
                    multiplier = Math.min(multiplier, source.getValue().rule.audio().duckVolume());
                }
            }
            if (target.getValue().current != null) {
                target.getValue().current.setMixMultiplier(multiplier);
            }
        }
    }

    /**
     * Once no active or tail rule mutes other music, the silencer forgets; otherwise it gets every
     * sound this manager owns in the owned list.
     */
    private void policeOtherMusic(class_310 minecraft) {
        boolean activeMute = active.values().stream().anyMatch(state -> state.rule.audio().muteOtherMusic());
        boolean tailMute = tails.stream().anyMatch(tail -> tail.sound.rule().audio().muteOtherMusic());
        if (!activeMute && !tailMute) {
            silencer.forget();
            return;
        }
        List<RuleSound> owned = new ArrayList<>();
        active.values().forEach(state -> {
            if (state.current != null) {
                owned.add(state.current);
            }
        });
        tails.forEach(tail -> owned.add(tail.sound));
        silencer.silenceNew(minecraft, owned);
    }

    /**
     * Stops at once with no outro and no new cooldown; clearing matchingTicks restarts activation
     * delays, while cooldowns, forces and triggers remain.
     */
    public void stopNow(class_310 minecraft) {
        active.values().forEach(state -> {
            if (state.current != null) {
                minecraft.method_1483().method_4870(state.current);
            }
        });
        tails.forEach(tail -> minecraft.method_1483().method_4870(tail.sound));
        active.clear();
        tails.clear();
        matchingTicks.clear();
        silencer.forget();
    }

    /**
     * Null or blank subtitles are skipped; otherwise the message is shown and its display time is
     * set to the stage's subtitleTicks through the accessor.
     */
    private void showSubtitle(class_310 minecraft, AudioRule.AudioStage stage) {
        if (stage.subtitle() == null || stage.subtitle().isBlank()) {
            return;
        }
        minecraft.field_1705.method_1758(class_2561.method_43470(stage.subtitle()), false);
        ((GuiAccessor) minecraft.field_1705).bossmusic$setOverlayMessageTime(stage.subtitleTicks());
    }

    public record DebugGroup(class_2960 rule, int priority, String stage, String file, String mode,
                             int intervalTicks, int activeTicks) {}

    /**
     * Playback of one active rule, moving from INTRO to BODY and then replaying or holding the
     * body according to the rule's playback mode.
     */
    private final class ActivePlayback {
        private final AudioRule rule;
        private final boolean skipIntro;
        private final Deque<Integer> shuffleBag = new ArrayDeque<>();
        private @Nullable RuleSound current;
        /**
         * Starts as INTRO even when the intro is skipped, because start reaches playBody, which
         * sets BODY.
         */
        private RuleSound.Stage stage = RuleSound.Stage.INTRO;
        private int inactiveTicks;
        /**
         * Ticks left before the next INTERVAL body play; 0 means play on the next check.
         */
        private int intervalLeft;
        private int activeTicks;
        private int lastBodyIndex = -1;

        private ActivePlayback(AudioRule rule, boolean skipIntro) {
            this.rule = rule;
            this.skipIntro = skipIntro;
        }

        private void start(class_310 minecraft) {
            if (skipIntro || rule.audio().intro().files().isEmpty()) {
                playBody(minecraft);
            } else {
                playIntro(minecraft);
            }
        }

        /**
         * Interval trace with intervalTicks 40: the tick that clears the finished body sets 40 and
         * falls through to 39, so the body restarts 40 ticks after the end is detected, in
         * addition to the grace ticks.
         */
        private void tick(class_310 minecraft) {
            activeTicks++;
            if (current != null && minecraft.method_1483().method_4877(current)) {
                inactiveTicks = 0;
                return;
            }
            // Give the sound engine a few ticks before treating a sound as finished.
            if (current != null && ++inactiveTicks <= ENGINE_GRACE_TICKS) {
                return;
            }
            if (current != null) {
                current = null;
                inactiveTicks = 0;
                // An intro that ends always leads into the body, whatever the mode.
                if (stage == RuleSound.Stage.INTRO) {
                    playBody(minecraft);
                    return;
                }
                if (stage == RuleSound.Stage.BODY && rule.audio().playback().mode() == PlaybackSettings.Mode.INTERVAL) {
                    intervalLeft = rule.audio().playback().intervalTicks();
                }
            }
            // Nothing plays while in INTRO or when the body has no files.
            if (stage != RuleSound.Stage.BODY || rule.audio().body().files().isEmpty()) {
                return;
            }
            switch (rule.audio().playback().mode()) {
                case INTERVAL -> {
                    // intervalLeft at 0 or below plays at once, which covers intervalTicks 0.
                    if (intervalLeft <= 0 || --intervalLeft <= 0) {
                        playBody(minecraft);
                    }
                }
                case LOOP -> playBody(minecraft);
                // In any other mode the finished body is not replayed and the group stays silent
                // while it keeps winning.
                default -> {
                }
            }
        }

        private void playIntro(class_310 minecraft) {
            AudioRule.AudioStage intro = rule.audio().intro();
            AudioRule.AudioFile file = intro.files().get(random.method_43048(intro.files().size()));
            stage = RuleSound.Stage.INTRO;
            current = new RuleSound(rule, file, intro, stage, false);
            minecraft.method_1483().method_4873(current);
            showSubtitle(minecraft, intro);
        }

        private void playBody(class_310 minecraft) {
            AudioRule.AudioStage body = rule.audio().body();
            // An empty body leaves current null in BODY, so the group holds its slot silently
            // until it loses.
            if (body.files().isEmpty()) {
                current = null;
                stage = RuleSound.Stage.BODY;
                return;
            }
            int index = nextBodyIndex(body.files().size());
            AudioRule.AudioFile file = body.files().get(index);
            stage = RuleSound.Stage.BODY;
            // With one file in LOOP mode the engine loops it; with more files, tick starts the
            // next one when the previous ends.
            boolean engineLoop = rule.audio().playback().mode() == PlaybackSettings.Mode.LOOP
                    && body.files().size() == 1;
            if (rule.audio().muteOtherMusic()) {
                minecraft.method_1538().method_4859();
            }
            current = new RuleSound(rule, file, body, stage, engineLoop);
            minecraft.method_1483().method_4873(current);
            inactiveTicks = 0;
            // Reset so an interval countdown left over from before cannot fire a second start.
            intervalLeft = 0;
            showSubtitle(minecraft, body);
        }

        /**
         * Sequential order starts from lastBodyIndex -1, giving 0, 1, 2, 0 for three files.
         */
        private int nextBodyIndex(int size) {
            if (size <= 1) {
                return 0;
            }
            if (!rule.audio().shuffle()) {
                lastBodyIndex = (lastBodyIndex + 1) % size;
                return lastBodyIndex;
            }
            // A new bag holds every index but the last one played in random order, with that one
            // appended; e.g. size 3, last 1 gives [0,2,1] or [2,0,1], so a file never plays twice
            // in a row.
            if (shuffleBag.isEmpty()) {
                List<Integer> values = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (i != lastBodyIndex) {
                        values.add(i);
                    }
                }
                while (!values.isEmpty()) {
                    shuffleBag.add(values.remove(random.method_43048(values.size())));
                }
                if (lastBodyIndex >= 0) {
                    shuffleBag.add(lastBodyIndex);
                }
            }
            lastBodyIndex = shuffleBag.removeFirst();
            return lastBodyIndex;
        }

        /**
         * Reports "-" as the file when nothing is playing, and the stage in lower case.
         */
        private DebugGroup debug() {
            return new DebugGroup(rule.id(), rule.priority(), stage.name().toLowerCase(),
                    current == null ? "-" : current.file().file(), rule.audio().playback().mode().id(),
                    intervalLeft, activeTicks);
        }
    }

    /**
     * A sound kept after its group let go, with a count of its consecutive ticks without playing.
     */
    private static final class Tail {
        private final RuleSound sound;
        private int inactiveTicks;

        private Tail(RuleSound sound) {
            this.sound = sound;
        }
    }
}
