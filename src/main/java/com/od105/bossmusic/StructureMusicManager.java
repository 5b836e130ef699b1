/*
 * Drives structure music and narration on the client from one call per tick. tick compares the
 * structure last given to setCurrentStructure with the one already entered, and enters or leaves
 * when they differ. It then keeps music and narration going separately, each according to its own
 * playback mode. Entering stops everything at once, looks the id up in the track list and starts a
 * randomly chosen file for each channel. Leaving fades the music out but cuts narration
 * immediately. While music plays and the track mutes other music, the silencer is told which two
 * sounds to spare.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;

import org.slf4j.Logger;

/** Client-side state machine for the exact structure subscribed by the local player. */
public final class StructureMusicManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final StructureTrackList tracks;
    private final class_5819 random = class_5819.method_43047();
    private final OtherMusicSilencer silencer = new OtherMusicSilencer();

    /**
     * The structure reported by the caller; activeStructure is the one the manager has acted on,
     * and tick brings the two back in line.
     */
    private @Nullable class_2960 currentStructure;
    private @Nullable class_2960 activeStructure;
    private @Nullable StructureTrack activeTrack;
    private @Nullable StructureMusicSound playing;
    private @Nullable StructureNarrationSound narration;
    /**
     * Set when a file starts and cleared only by resetRepeatState, so in ONCE mode music plays a
     * single time per entry.
     */
    private boolean musicStarted;
    private boolean narrationStarted;
    private int musicIntervalLeft;
    private int narrationIntervalLeft;
    /**
     * Consecutive ticks the current music has not been reported active by method_4877; see the
     * grace check in maintainMusic.
     */
    private int musicInactiveTicks;
    private int narrationInactiveTicks;

    public StructureMusicManager(StructureTrackList tracks) {
        this.tracks = tracks;
    }

    /**
     * False while music is fading out, even though the sound is still held.
     */
    public boolean isPlaying() { return playing != null && !playing.isStopping(); }

    public @Nullable class_2960 currentStructure() { return currentStructure; }

    public void setCurrentStructure(@Nullable class_2960 structure) { currentStructure = structure; }

    public void tick(class_310 minecraft, boolean bossMusicActive) {
        silencer.attach(minecraft);
        if (minecraft.field_1724 == null || minecraft.field_1687 == null || bossMusicActive) {
            leave(minecraft);
            return;
        }
        if (currentStructure == null) leave(minecraft);
        else if (!currentStructure.equals(activeStructure)) enter(minecraft, currentStructure);

        maintainMusic(minecraft);
        maintainNarration(minecraft);
        if (playing == null || playing.isStopping()) silencer.forget();
        else if (activeTrack != null && activeTrack.muteOtherMusic()) silencer.silenceNew(minecraft, playing, narration);
    }

    private void enter(class_310 minecraft, class_2960 id) {
        stopNow(minecraft);
        activeStructure = id;
        StructureTrack track = tracks.entries().get(id);
        // For an id with no track, activeStructure is still set, so enter is not retried each
        // tick, yet activeTrack stays null and nothing plays.
        if (track == null) return;
        activeTrack = track;
        resetRepeatState();
        playMusic(minecraft);
        playNarration(minecraft);
        LOGGER.info("[{}] Entered structure {}", BossMusic.MODID, id);
    }

    private void playMusic(class_310 minecraft) {
        var track = activeTrack;
        if (track == null) return;
        StructureTrack.Audio audio = track.selectMusic(random);
        if (audio == null) return;
        minecraft.method_1538().method_4859();
        if (track.muteOtherMusic()) silencer.silenceAll(minecraft);
        playing = new StructureMusicSound(track, audio);
        minecraft.method_1483().method_4873(playing);
        musicStarted = true;
        musicInactiveTicks = 0;
    }

    private void playNarration(class_310 minecraft) {
        var track = activeTrack;
        if (track == null) return;
        StructureTrack.Audio audio = track.selectNarration(random);
        if (audio == null) return;
        narration = new StructureNarrationSound(track, audio);
        minecraft.method_1483().method_4873(narration);
        narrationStarted = true;
        narrationInactiveTicks = 0;
    }

    private void leave(class_310 minecraft) {
        if (activeStructure == null) return;
        activeStructure = null;
        activeTrack = null;
        // The fading sound stays in playing, so isPlaying reports false and the silencer is
        // released on the next tick; a later enter removes it through stopNow.
        if (playing != null && !playing.isStopping()) playing.fadeOut();
        if (narration != null) {
            minecraft.method_1483().method_4870(narration);
            narration = null;
        }
    }

    public void stopNow(class_310 minecraft) {
        if (playing != null) { minecraft.method_1483().method_4870(playing); playing = null; }
        if (narration != null) { minecraft.method_1483().method_4870(narration); narration = null; }
        activeStructure = null;
        activeTrack = null;
        resetRepeatState();
        silencer.forget();
    }

    private void maintainMusic(class_310 minecraft) {
        var track = activeTrack;
        if (track == null || track.music().isEmpty()) return;
        if (playing != null && minecraft.method_1483().method_4877(playing)) {
            musicInactiveTicks = 0;
            return;
        }
        // A sound that is not reported active is tolerated for five ticks; on the sixth it counts
        // as finished and is dropped.
        if (playing != null && ++musicInactiveTicks <= 5) return;
        if (playing != null) {
            playing = null;
            musicInactiveTicks = 0;
            // In INTERVAL mode the pause is armed when a file ends, not when it starts.
            if (track.musicPlayback().mode() == PlaybackSettings.Mode.INTERVAL) {
                musicIntervalLeft = track.musicPlayback().intervalTicks();
            }
        }
        boolean ready = switch (track.musicPlayback().mode()) {
            // LOOP starts a new random file whenever the previous one has ended or been dropped.
            case LOOP -> true;
            case ONCE -> !musicStarted;
            // Example with intervalTicks 600: the end tick sets 600 and this same expression
            // decrements it to 599, so the next file starts when the counter reaches 0, about 600
            // ticks after the drop. An interval of 0 restarts at once, and the first file of an
            // entry never waits.
            case INTERVAL -> !musicStarted || musicIntervalLeft <= 0 || --musicIntervalLeft <= 0;
        };
        if (ready) playMusic(minecraft);
    }

    private void maintainNarration(class_310 minecraft) {
        var track = activeTrack;
        if (track == null || track.narration().isEmpty()) return;
        if (narration != null && minecraft.method_1483().method_4877(narration)) {
            narrationInactiveTicks = 0;
            return;
        }
        if (narration != null && ++narrationInactiveTicks <= 5) return;
        if (narration != null) {
            narration = null;
            narrationInactiveTicks = 0;
            if (track.narrationPlayback().mode() == PlaybackSettings.Mode.INTERVAL) {
                narrationIntervalLeft = track.narrationPlayback().intervalTicks();
            }
        }
        boolean ready = switch (track.narrationPlayback().mode()) {
            case LOOP -> true;
            case ONCE -> !narrationStarted;
            case INTERVAL -> !narrationStarted || narrationIntervalLeft <= 0 || --narrationIntervalLeft <= 0;
        };
        if (ready) playNarration(minecraft);
    }

    /**
     * Called on every entry and every hard stop, so each structure visit starts its ONCE and
     * INTERVAL bookkeeping from scratch.
     */
    private void resetRepeatState() {
        musicStarted = false;
        narrationStarted = false;
        musicIntervalLeft = 0;
        narrationIntervalLeft = 0;
        musicInactiveTicks = 0;
        narrationInactiveTicks = 0;
    }
}
