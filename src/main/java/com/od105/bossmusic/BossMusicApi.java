/*
 * Lets server code start or stop a cue rule for one or more players by sending a
 * ServerAudioCuePayload through PortPlatform, skipping players for whom canSendCue is false. Play
 * requests carry a start time two ticks past method_51469().method_8510(), and stop requests carry
 * zero.
 */
package com.od105.bossmusic;

import java.util.Collection;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Public server-side API for other mods that want explicit cue playback/stop. */
public final class BossMusicApi {
    private BossMusicApi() {}

    public static boolean play(class_3222 player, class_2960 rule) {
        return send(player, rule, true, player.method_51469().method_8510() + 2L);
    }

    public static boolean stop(class_3222 player, class_2960 rule) {
        return send(player, rule, false, 0L);
    }

    public static int play(Collection<class_3222> players, class_2960 rule) {
        int sent = 0;
        // All recipients share one start time taken from the first player; an empty collection
        // yields 0 and sends nothing.
        long start = players.stream().findFirst()
                .map(player -> player.method_51469().method_8510() + 2L).orElse(0L);
        for (class_3222 player : players) {
            if (send(player, rule, true, start)) sent++;
        }
        return sent;
    }

    public static int stop(Collection<class_3222> players, class_2960 rule) {
        int sent = 0;
        for (class_3222 player : players) {
            if (send(player, rule, false, 0L)) sent++;
        }
        return sent;
    }

    /**
     * Returns whether the payload was sent, which the batch methods count.
     */
    private static boolean send(class_3222 player, class_2960 rule, boolean play, long time) {
        if (!PortPlatform.canSendCue(player)) return false;
        PortPlatform.sendCue(player, new ServerAudioCuePayload(rule, play, time));
        return true;
    }
}
