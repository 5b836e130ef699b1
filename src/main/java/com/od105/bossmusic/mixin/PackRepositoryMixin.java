/*
 * At the return of class_3283.method_29212, adds BossMusicClient's packs to the returned map, for
 * the client's own repository only.
 */
package com.od105.bossmusic.mixin;

import com.od105.bossmusic.BossMusicClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3283.class)
public class PackRepositoryMixin {

    @Inject(method = "method_29212", at = @At("RETURN"), cancellable = true)
    private void bossmusic$addAudioPack(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        // only extend the client's own pack repository
        if ((Object)this != class_310.method_1551().method_1520()) return;

        // A new HashMap copy takes the additions, leaving the originally returned map unchanged.
        Map<String, class_3288> packs = new HashMap<>(cir.getReturnValue());
        // Packs are keyed by method_14463(); an added pack with an existing key replaces that
        // entry.
        BossMusicClient.addPacks(pack -> packs.put(pack.method_14463(), pack));

        cir.setReturnValue(packs);
    }
}
