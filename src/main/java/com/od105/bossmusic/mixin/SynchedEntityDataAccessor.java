/*
 * Mixin accessor giving read access to the class_2946 array field field_13331 of class_2945.
 */
package com.od105.bossmusic.mixin;

import net.minecraft.class_2945;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2945.class)
public interface SynchedEntityDataAccessor {
    @Accessor("field_13331")
    class_2945.class_2946<?>[] bossmusic$getItemsById();
}
