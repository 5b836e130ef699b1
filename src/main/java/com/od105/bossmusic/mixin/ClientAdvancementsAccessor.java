/*
 * Mixin accessor giving read access to the map field field_3681 of class_632, keyed by class_8779
 * with class_167 values.
 */
package com.od105.bossmusic.mixin;

import java.util.Map;

import net.minecraft.class_167;
import net.minecraft.class_632;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_632.class)
public interface ClientAdvancementsAccessor {
    @Accessor("field_3681")
    Map<class_8779, class_167> bossmusic$getProgress();
}
