/*
 * Wraps one chosen narration file as a sound instance whose category and volume come from its
 * BookNarration.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_5819;

/** Non-positional sound used for book narration. */
public final class BookNarrationSound extends class_1101 {
    public BookNarrationSound(BookNarration narration, BookNarration.Audio audio) {
        super(class_3414.method_47908(audio.sound()), narration.source(), class_5819.method_43047());
        // Only LOOP repeats on its own; ONCE and INTERVAL sounds end, so BookNarrationManager can
        // detect the end and decide whether to replay.
        this.field_5446 = narration.playback().mode() == PlaybackSettings.Mode.LOOP;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
        this.field_5442 = narration.volume();
    }

    @Override
    public void method_16896() {}
}
