/*
 * Chooses and plays boss music on the client, driven once per tick by tick(). findNearest picks
 * the closest living entity whose type has a Track, with its phase index, and start picks that
 * phase's track and plays the music and an optional voice intro. After 40 ticks without a match
 * the music fades and the encounter resets. Shared fields hold the current encounter, the highest
 * phase reached, repeat counters for the LOOP, ONCE and INTERVAL modes, and a flag to check the
 * engine accepted a new sound. While a track with muteOtherMusic plays, the silencer mutes other
 * sounds.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.slf4j.Logger;

public class BossMusicManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A reset happens only when missingTicks exceeds this, so on the 41st consecutive tick without
     * a match.
     */
    private static final int GRACE_TICKS = 40;

    private final TrackList tracks;
    private final OtherMusicSilencer silencer = new OtherMusicSilencer();
    private final class_5819 random = class_5819.method_43047();

    @Nullable
    private BossMusicSound playing;

    @Nullable
    private BossIntroSound voicePlaying;

    @Nullable
    private class_2960 introducedEntity;

    @Nullable
    private Track encounterTrack;

    /**
     * Highest phase index reached in the current encounter; -1 means none. It resets only when the
     * encounter ends or a different entity type is introduced.
     */
    private int currentPhase = -1;

    private int missingTicks;

    /**
     * Set after a new music sound is submitted, so the next tick can check whether the engine is
     * actually playing it.
     */
    private boolean verifyNextTick;

    /**
     * Consecutive ticks the music has been reported inactive; more than 5 releases it.
     */
    private int inactiveTicks;

    private int voiceInactiveTicks;

    /**
     * Countdown before INTERVAL music may play again; loaded from intervalTicks when the previous
     * play ends.
     */
    private int musicIntervalLeft;

    private int voiceIntervalLeft;

    /**
     * False until music has played once in this encounter; musicReady always allows that first
     * play whatever the mode.
     */
    private boolean musicStarted;

    private boolean voiceStarted;

    public BossMusicManager(TrackList tracks) {
        this.tracks = tracks;
    }

    public boolean isPlaying() {
        return playing != null && !playing.isStopping();
    }

    public boolean isEncounterActive() {
        return encounterTrack != null;
    }

    public void tick(class_310 minecraft) {
        silencer.attach(minecraft);

        var player = minecraft.field_1724;
        // With no player, no level or no configured tracks, everything stops at once without a
        // fade.
        if (player == null || minecraft.field_1687 == null || tracks.isEmpty()) {
            stopNow(minecraft);
            return;
        }

        Match match = findNearest(minecraft.field_1687, player);
        if (match != null) {
            missingTicks = 0;
            start(minecraft, match);
        } else if (++missingTicks > GRACE_TICKS) {
            if (playing != null && !playing.isStopping()) {
                playing.fadeOut();
            }
            stopVoice(minecraft);
            introducedEntity = null;
            encounterTrack = null;
            currentPhase = -1;
            resetRepeatState();
        }

        // Checked one tick after start, so the engine has had a tick to begin the sound; if it is
        // still inactive, a warning is logged and the reference is dropped.
        if (verifyNextTick) {
            verifyNextTick = false;
            if (playing != null && !minecraft.method_1483().method_4877(playing)) {
                LOGGER.warn("[{}] The engine refused '{}'. Check that the music slider is not at zero and that the file is Ogg Vorbis.",
                        BossMusic.MODID, playing.track().file());
                playing = null;
            }
        }

        // Releases a sound that reports itself finished, such as one whose fade-out has completed.
        if (playing != null && playing.method_4793()) {
            playing = null;
        }

        // A sound that stays inactive for a few ticks is treated as finished.
        if (playing != null && !minecraft.method_1483().method_4877(playing)) {
            if (++inactiveTicks > 5) {
                playing = null;
                inactiveTicks = 0;
                // When an INTERVAL track ends, the gap countdown is loaded so that musicReady
                // delays the replay by intervalTicks.
                if (encounterTrack != null && encounterTrack.musicPlayback().mode() == PlaybackSettings.Mode.INTERVAL) {
                    musicIntervalLeft = encounterTrack.musicPlayback().intervalTicks();
                }
            }
        } else {
            inactiveTicks = 0;
        }

        maintainVoice(minecraft);

        // Newly started sounds are silenced only while a non-fading track with muteOtherMusic is
        // playing; otherwise the silencer drops what it tracks.
        if (playing != null && !playing.isStopping() && playing.track().muteOtherMusic()) {
            silencer.silenceNew(minecraft, playing, voicePlaying);
        } else {
            silencer.forget();
        }
    }

    /**
     * Scans every entity, skipping the player and entities that are not alive, and keeps the
     * closest one whose type has a track and lies within that track's radius. Line-of-sight and
     * dying checks run only after the distance filters. On a tie in distance the entity found
     * first is kept, because an equal distance is skipped.
     */
    @Nullable
    private Match findNearest(class_638 level, class_746 player) {
        Match best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var entity : level.method_18112()) {
            if (!entity.method_5805() || entity == player) {
                continue;
            }
            Track track = tracks.byEntity().get(class_7923.field_41177.method_10221(entity.method_5864()));
            if (track == null) {
                continue;
            }
            double distance = entity.method_5858(player);
            // Distance is compared in squared form, so a radius of 32 admits squared distances up
            // to 1024.
            if (distance > track.radius() * track.radius() || distance >= bestDistance) {
                continue;
            }
            if (track.requireLineOfSight() && !player.method_6057(entity)) {
                continue;
            }
            if (entity instanceof class_1309 living && living.method_29504()) {
                continue;
            }
            best = new Match(track, phaseFor(entity, track));
            bestDistance = distance;
        }
        return best;
    }

    private void start(class_310 minecraft, Match match) {
        Track configuredTrack = match.track();
        // A different entity type from the last introduced one starts a new encounter and clears
        // the phase.
        boolean introduction = !configuredTrack.entity().equals(introducedEntity);
        if (introduction) {
            currentPhase = -1;
        }
        // The phase never drops: if phase 2 was reached and the boss now matches only phase 1, or
        // none (-1), phase 2 is kept.
        int selectedPhase = Math.max(currentPhase, match.phaseIndex());
        boolean phaseChanged = !introduction && selectedPhase > currentPhase;
        // A track is chosen with random only on introduction, on a phase advance or when none is
        // set, so the choice stays fixed within a phase.
        if (introduction || phaseChanged || encounterTrack == null) {
            encounterTrack = configuredTrack.selectForPhase(random, selectedPhase);
            currentPhase = selectedPhase;
            stopVoice(minecraft);
            resetRepeatState();
        }
        Track track = encounterTrack;
        boolean playVoiceNow = introduction || phaseChanged;

        if (playing != null && !playing.isStopping()) {
            // If the same sound is already playing, it keeps going rather than restarting; only
            // the voice replays, on introduction or phase change.
            if (playing.track().sound().equals(track.sound())) {
                musicStarted = true;
                if (playVoiceNow) {
                    playVoice(minecraft, track);
                    introducedEntity = track.entity();
                }
                return;
            }
            playing.fadeOut();
        }

        // When the repeat rules hold the music back (ONCE after its first play, or INTERVAL still
        // counting), the voice can still play.
        if (!musicReady(track)) {
            if (playVoiceNow) {
                playVoice(minecraft, track);
                introducedEntity = track.entity();
            }
            return;
        }

        minecraft.method_1538().method_4859();
        // Existing sounds are silenced when music starts, except on a phase change.
        if (track.muteOtherMusic() && !phaseChanged) {
            silencer.silenceAll(minecraft);
        }

        playing = new BossMusicSound(track);
        minecraft.method_1483().method_4873(playing);
        musicStarted = true;

        if (playVoiceNow) {
            playVoice(minecraft, track);
            introducedEntity = track.entity();
        }

        verifyNextTick = true;
        LOGGER.info("[{}] Playing '{}' for {}", BossMusic.MODID,
                track.file(), track.entity());
    }

    /**
     * Hard stop without a fade that clears every encounter field, so the next match counts as an
     * introduction.
     */
    public void stopNow(class_310 minecraft) {
        if (playing != null) {
            minecraft.method_1483().method_4870(playing);
            playing = null;
        }
        stopVoice(minecraft);
        introducedEntity = null;
        encounterTrack = null;
        currentPhase = -1;
        resetRepeatState();
        silencer.forget();
        missingTicks = 0;
    }

    private void playVoice(class_310 minecraft, Track track) {
        stopVoice(minecraft);
        // Any earlier voice is stopped first, even when this track has no voice or its volume is
        // zero or below.
        if (track.voiceSound() == null || track.voiceVolume() <= 0.0F) {
            return;
        }
        voicePlaying = new BossIntroSound(track);
        minecraft.method_1483().method_4873(voicePlaying);
        voiceStarted = true;
        voiceInactiveTicks = 0;
        LOGGER.info("[{}] Introducing {} with '{}'", BossMusic.MODID,
                track.entity(), track.voiceFile());
    }

    private void stopVoice(class_310 minecraft) {
        if (voicePlaying != null) {
            minecraft.method_1483().method_4870(voicePlaying);
            voicePlaying = null;
        }
        voiceInactiveTicks = 0;
    }

    /**
     * Called from start on each tick with a match. For INTERVAL with 100 loaded, a call returns
     * true only when the decrement reaches 0, which is the 100th call; a count already at 0
     * returns true without decrementing.
     */
    private boolean musicReady(Track track) {
        if (!musicStarted) {
            return true;
        }
        return switch (track.musicPlayback().mode()) {
            case LOOP -> true;
            case ONCE -> false;
            case INTERVAL -> musicIntervalLeft <= 0 || --musicIntervalLeft <= 0;
        };
    }

    /**
     * Treats a voice as ended only after more than 5 inactive ticks. It then loads the INTERVAL
     * gap and replays the voice according to its mode, and ONCE never replays after the first
     * play.
     */
    private void maintainVoice(class_310 minecraft) {
        if (encounterTrack == null || encounterTrack.voiceSound() == null) {
            return;
        }

        if (voicePlaying != null && minecraft.method_1483().method_4877(voicePlaying)) {
            voiceInactiveTicks = 0;
            return;
        }
        if (voicePlaying != null && ++voiceInactiveTicks <= 5) {
            return;
        }
        if (voicePlaying != null) {
            voicePlaying = null;
            voiceInactiveTicks = 0;
            if (encounterTrack.voicePlayback().mode() == PlaybackSettings.Mode.INTERVAL) {
                voiceIntervalLeft = encounterTrack.voicePlayback().intervalTicks();
            }
        }

        boolean ready = !voiceStarted
                || switch (encounterTrack.voicePlayback().mode()) {
            case LOOP -> true;
            case ONCE -> false;
            case INTERVAL -> voiceIntervalLeft <= 0 || --voiceIntervalLeft <= 0;
        };
        if (ready) {
            playVoice(minecraft, encounterTrack);
        }
    }

    /**
     * Clears the repeat counters and flags so that a newly selected track's modes start fresh.
     */
    private void resetRepeatState() {
        musicStarted = false;
        voiceStarted = false;
        musicIntervalLeft = 0;
        voiceIntervalLeft = 0;
        inactiveTicks = 0;
        voiceInactiveTicks = 0;
    }

    // The last matching phase wins; -1 when none matches.
    static int phaseFor(class_1297 entity, Track track) {
        int index = -1;
        for (int order = 0; order < track.phases().size(); order++) {
            if (track.phases().get(order).matches(entity)) {
                index = order;
            }
        }
        return index;
    }

    /**
     * Pairs the matched track with its phase index from phaseFor.
     */
    private record Match(Track track, int phaseIndex) {
    }
}
