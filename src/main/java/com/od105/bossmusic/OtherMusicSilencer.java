/*
 * Listens for sound starts and queues those in the two categories it checks, so a later call can
 * stop them while keeping chosen ones. attach registers it with the sound manager at most once.
 * silenceNew drains the queue and stops each sound not kept, silenceAll stops both categories
 * outright and empties the queue, and forget only empties it.
 */
package com.od105.bossmusic;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1145;
import net.minecraft.class_1146;
import net.minecraft.class_310;
import net.minecraft.class_3419;

public class OtherMusicSilencer implements class_1145 {
   private final Queue<class_1113> pending = new ConcurrentLinkedQueue<>();
   /**
    * Makes attach register the listener only on its first call.
    */
   private boolean attached;

   // Remembers newly started music and record sounds so they can be stopped later.
   public void method_4884(class_1113 sound, class_1146 events, float range) {
      class_3419 source = sound.method_4774();
      if (source == class_3419.field_15253 || source == class_3419.field_15247) {
         this.pending.add(sound);
      }

   }

   public void attach(class_310 minecraft) {
      if (!this.attached) {
         this.attached = true;
         minecraft.method_1483().method_4878(this);
      }

   }

   public void silenceAll(class_310 minecraft) {
      class_1144 sounds = minecraft.method_1483();
      sounds.method_4875(null, class_3419.field_15253);
      sounds.method_4875(null, class_3419.field_15247);
      // These sounds were just stopped, so they are dropped from the queue too.
      this.pending.clear();
   }

   public void silenceNew(class_310 minecraft, class_1113 music, @Nullable class_1113 voice) {
      class_1113 sound;
      while((sound = this.pending.poll()) != null) {
         // Sounds are compared by reference. A null voice matches nothing, so only the music is
         // kept.
         if (sound != music && sound != voice) {
            minecraft.method_1483().method_4870(sound);
         }
      }

   }

   public void silenceNew(class_310 minecraft, Collection<? extends class_1113> allowed) {
      class_1113 sound;
      while((sound = this.pending.poll()) != null) {
         // Membership uses the collection's contains, so its equality rules decide what is kept.
         if (!allowed.contains(sound)) {
            minecraft.method_1483().method_4870(sound);
         }
      }

   }

   public void forget() {
      this.pending.clear();
   }
}
