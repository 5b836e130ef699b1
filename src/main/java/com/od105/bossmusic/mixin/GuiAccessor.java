/*
 * Mixin accessor whose generated setter writes an int into field_2041 of class_329.
 */
package com.od105.bossmusic.mixin;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_329.class)
public interface GuiAccessor {
    @Accessor("field_2041")
    void bossmusic$setOverlayMessageTime(int time);
}
