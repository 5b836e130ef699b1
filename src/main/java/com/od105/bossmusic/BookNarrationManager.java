/*
 * Follows which book screen is open on each client tick and keeps at most one narration sound in
 * step with it. tick finds the book behind the current class_3872 screen and keys it by title,
 * author and a hash of its pages. Only when the screen or key changes does it stop the old sound,
 * look up a BookNarration and start playback; while the same book stays open, maintainSound
 * restarts or waits according to the entry's playback mode. openScreen, openBook, activeNarration
 * and playing are shared state cleared by closeBook and stopNow, while started, intervalLeft and
 * inactiveTicks hold repeat progress.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;
import com.od105.bossmusic.mixin.BookViewScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3872;
import net.minecraft.class_3935;
import net.minecraft.class_5819;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

import org.slf4j.Logger;

/**
 * Starts/stops a single narration voice whenever the matching book screen is open.
 */
public final class BookNarrationManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final BookNarrationList narrations;
    /**
     * One random source reused for every audio pick made through BookNarration.select.
     */
    private final class_5819 random = class_5819.method_43047();

    @Nullable private class_3872 openScreen;
    @Nullable private BookKey openBook;
    @Nullable private BookNarration activeNarration;
    /**
     * Last sound handed to the sound manager; set back to null once it has been seen inactive long
     * enough or is stopped.
     */
    @Nullable private BookNarrationSound playing;
    /**
     * True once the current narration has played since the last reset; ONCE mode relies on it to
     * play a single time.
     */
    private boolean started;
    private int intervalLeft;
    /**
     * Consecutive ticks playing has been reported inactive, counted as a grace period before it is
     * treated as finished.
     */
    private int inactiveTicks;

    public BookNarrationManager(BookNarrationList narrations) {
        this.narrations = narrations;
    }

    public void tick(class_310 minecraft) {
        if (minecraft.field_1755 instanceof class_3872 screen && minecraft.field_1724 != null) {
            OpenedBook opened = findOpenBook(minecraft, screen);
            // When no book can be resolved the tick does nothing, leaving any current narration
            // and state untouched.
            if (opened == null) return;
            BookKey key = BookKey.of(opened.content());
            // The same screen object and an equal key mean nothing changed, so playback is only
            // maintained; a new screen for the same book counts as a fresh open.
            if (screen == openScreen && key.equals(openBook)) {
                maintainSound(minecraft);
                return;
            }
            // Also stops a once-mode narration left running after its book closed, so the old and
            // new narrations do not overlap.
            stopSound(minecraft);
            openScreen = screen;
            openBook = key;
            // The same flag drives both matching in find and the content comparison in
            // findOpenBook.
            boolean filtered = minecraft.method_33883();
            activeNarration = narrations.find(opened.content(), filtered);
            // openScreen and openBook stay set for unmatched books, so later ticks take the
            // unchanged path and maintainSound returns at once instead of searching again.
            if (activeNarration == null) {
                LOGGER.debug("[{}] No narration configured for book '{}' by '{}'", BossMusic.MODID,
                        opened.content().comp_2419().method_57140(filtered), opened.content().comp_2420());
                return;
            }
            resetRepeatState();
            playSound(minecraft);
            return;
        }
        closeBook(minecraft);
    }

    /** Stops any narration immediately and forgets the open book. */
    public void stopNow(class_310 minecraft) {
        // Unlike closeBook, this stops the sound whatever the mode or stop_on_close.
        stopSound(minecraft);
        openScreen = null;
        openBook = null;
        activeNarration = null;
    }

    @Nullable
    static class_9302 heldBook(class_310 minecraft) {
        if (minecraft.field_1724 == null) return null;
        class_9302 main = minecraft.field_1724.method_6047().method_57824(class_9334.field_49606);
        if (main != null) return main;
        return minecraft.field_1724.method_6079().method_57824(class_9334.field_49606);
    }

    private void closeBook(class_310 minecraft) {
        // Reached on every tick without a book screen; the null check makes it do nothing after
        // the first such tick.
        if (openScreen == null) return;
        // Once-mode narration keeps playing after the book closes unless stop_on_close is set;
        // looping and interval narration always stop.
        if (activeNarration != null && (activeNarration.stopOnClose()
                || activeNarration.playback().mode() != PlaybackSettings.Mode.ONCE)) {
            stopSound(minecraft);
        }
        // playing stays set when the sound keeps running, so stopNow or opening another book can
        // still stop it.
        openScreen = null;
        openBook = null;
        activeNarration = null;
    }

    private void stopSound(class_310 minecraft) {
        if (playing != null) {
            minecraft.method_1483().method_4870(playing);
            playing = null;
        }
        // Every stop also clears repeat progress, so a reopened book starts its mode from the
        // beginning.
        resetRepeatState();
    }

    private void maintainSound(class_310 minecraft) {
        if (activeNarration == null) return;
        // While the sound manager's method_4877 reports playing, the grace counter is reset and
        // nothing else happens.
        if (playing != null && minecraft.method_1483().method_4877(playing)) {
            inactiveTicks = 0;
            return;
        }
        // Up to 5 consecutive inactive ticks are tolerated: ticks 1 to 5 return here and tick 6
        // clears playing.
        if (playing != null && ++inactiveTicks <= 5) return;
        if (playing != null) {
            playing = null;
            inactiveTicks = 0;
            // The countdown starts only after the previous play is seen to end, so the pause
            // follows the end of the file.
            if (activeNarration.playback().mode() == PlaybackSettings.Mode.INTERVAL) {
                intervalLeft = activeNarration.playback().intervalTicks();
            }
        }
        boolean ready = switch (activeNarration.playback().mode()) {
            case LOOP -> true;
            case ONCE -> !started;
            case INTERVAL -> {
                if (!started) yield true;
                // With intervalTicks 3, the tick that detects the end decrements to 2, the next to
                // 1 and the one after to 0 and replays; an interval of 0 replays on the detecting
                // tick.
                if (intervalLeft > 0) {
                    intervalLeft--;
                    yield intervalLeft <= 0;
                }
                yield true;
            }
        };
        if (ready) playSound(minecraft);
    }

    private void playSound(class_310 minecraft) {
        if (activeNarration == null) return;
        // A new random pick on every start, so replays may use a different file from the entry's
        // list.
        BookNarration.Audio audio = activeNarration.select(random);
        playing = new BookNarrationSound(activeNarration, audio);
        minecraft.method_1483().method_4873(playing);
        started = true;
        inactiveTicks = 0;
        LOGGER.info("[{}] Playing book narration '{}' ({})", BossMusic.MODID, audio.file(), activeNarration.playback().mode().id());
    }

    private void resetRepeatState() {
        started = false;
        intervalLeft = 0;
        inactiveTicks = 0;
    }

    @Nullable
    private static OpenedBook findOpenBook(class_310 minecraft, class_3872 screen) {
        // For a class_3935 screen the book comes from method_17573().method_17418() rather than
        // from the player's stacks.
        if (screen instanceof class_3935 lectern) {
            return fromStack(lectern.method_17573().method_17418());
        }
        if (minecraft.field_1724 == null) return null;
        // This cast works only if BookViewScreenAccessor is applied to class_3872.
        class_3872.class_3931 access = ((BookViewScreenAccessor) screen).bossmusic$getBookAccess();
        // Prefer the stack whose resolved content matches the open screen; otherwise use the
        // first book found.
        List<class_1799> candidates = new ArrayList<>();
        candidates.add(minecraft.field_1724.method_6047());
        candidates.add(minecraft.field_1724.method_6079());
        // The method_6047 and method_6079 stacks are checked before the field_7547 list, so on
        // equal content they are chosen first.
        candidates.addAll(minecraft.field_1724.method_31548().field_7547);
        OpenedBook fallback = null;
        for (class_1799 stack : candidates) {
            OpenedBook candidate = fromStack(stack);
            if (candidate == null) continue;
            if (fallback == null) fallback = candidate;
            if (candidate.content().method_57525(minecraft.method_33883()).equals(access.comp_2438())) {
                return candidate;
            }
        }
        // Null only when no candidate stack has a field_49606 component.
        return fallback;
    }

    @Nullable
    private static OpenedBook fromStack(class_1799 stack) {
        class_9302 content = stack.method_57824(class_9334.field_49606);
        return content == null ? null : new OpenedBook(content);
    }

    private record OpenedBook(class_9302 content) {}

    /**
     * Two stacks with the same title, author and pages give equal keys, so they count as the same
     * book.
     */
    private record BookKey(String title, String author, int pagesHash) {
        static BookKey of(class_9302 content) {
            return new BookKey(content.comp_2419().comp_2369(), content.comp_2420(), Objects.hash(content.comp_2422()));
        }
    }
}
