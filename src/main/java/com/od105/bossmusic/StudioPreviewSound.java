/*
 * Builds a non-repeating sound instance from a sound id, source and volume, clamping the volume to
 * 0..1 (1.5 becomes 1.0), and overrides method_16896 with an empty body.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

public final class StudioPreviewSound extends class_1101 {
   public StudioPreviewSound(class_2960 id, class_3419 source, float volume) {
      super(class_3414.method_47908(id), source, class_5819.method_43047());
      this.field_5446 = false;
      this.field_5451 = 0;
      this.field_18936 = true;
      this.field_5440 = class_1113.class_1114.field_5478;
      this.field_5442 = Math.max(0.0F, Math.min(1.0F, volume));
   }

   public void method_16896() {
   }
}
