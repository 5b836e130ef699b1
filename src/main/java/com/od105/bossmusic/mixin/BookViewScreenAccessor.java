/*
 * Mixin accessor giving read access to field_17418 of class_3872 through a generated getter.
 */
package com.od105.bossmusic.mixin;

import net.minecraft.class_3872;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3872.class)
public interface BookViewScreenAccessor {
    @Accessor("field_17418")
    class_3872.class_3931 bossmusic$getBookAccess();
}
