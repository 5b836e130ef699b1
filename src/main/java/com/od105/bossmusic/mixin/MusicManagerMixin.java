/*
 * Suppresses the body of class_1142.method_18669 while BossMusicClient reports that custom music
 * is playing.
 */
package com.od105.bossmusic.mixin;

import com.od105.bossmusic.BossMusicClient;

import net.minecraft.class_1142;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1142.class)
public class MusicManagerMixin {

    /**
     * Runs at the method's head, so cancelling skips everything the method would otherwise do for
     * that call.
     */
    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true)
    private void bossmusic$holdBackVanillaMusic(CallbackInfo ci) {
        if (BossMusicClient.isPlayingCustomMusic()) {
            ci.cancel();
        }
    }
}
