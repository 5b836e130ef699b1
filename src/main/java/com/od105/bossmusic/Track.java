/*
 * Describes the music and voice set-up for one entity id, with candidate audio files for the
 * encounter and optional phases that carry their own candidates. selectForEncounter and
 * selectForPhase pick one music file at random, plus one voice file when any exist. The copy they
 * return holds those picks in file/sound and voiceFile/voiceSound and keeps every other field,
 * including the full option lists, so it can be used to pick again. Phase.matches decides whether
 * a phase applies to an entity through a health ratio and an optional synced-data condition.
 */
package com.od105.bossmusic;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

public record Track(
   class_2960 entity,
   String file,
   class_2960 sound,
   List<Track.AudioFile> musicOptions,
   @Nullable String voiceFile,
   @Nullable class_2960 voiceSound,
   List<Track.AudioFile> voiceOptions,
   List<Track.Phase> phases,
   PlaybackSettings musicPlayback,
   PlaybackSettings voicePlayback,
   float voiceVolume,
   class_3419 voiceSource,
   double radius,
   float volume,
   class_3419 source,
   int fadeIn,
   int fadeOut,
   boolean requireLineOfSight,
   boolean muteOtherMusic
) {
   public static final double DEFAULT_RADIUS = 48.0;
   public static final float DEFAULT_VOLUME = 1.0F;
   public static final class_3419 DEFAULT_SOURCE = class_3419.field_15253;
   public static final float DEFAULT_VOICE_VOLUME = 1.0F;
   public static final class_3419 DEFAULT_VOICE_SOURCE = class_3419.field_15246;
   public static final int DEFAULT_FADE_IN = 40;
   public static final int DEFAULT_FADE_OUT = 60;

   /**
    * Lists are copied into unmodifiable lists, so later changes to the caller's lists do not show
    * here; a null list throws.
    */
   public Track {
      musicOptions = List.copyOf(musicOptions);
      voiceOptions = List.copyOf(voiceOptions);
      phases = List.copyOf(phases);
   }

   public Track selectForEncounter(class_5819 random) {
      return this.selectForPhase(random, -1);
   }

   /**
    * A phaseIndex below 0 picks from the track's own lists, otherwise from that phase; an index
    * past the phase list throws, and so does an empty music list, while an empty voice list gives
    * no voice.
    */
   public Track selectForPhase(class_5819 random, int phaseIndex) {
      List<Track.AudioFile> music = phaseIndex < 0 ? this.musicOptions : this.phases.get(phaseIndex).musicOptions();
      List<Track.AudioFile> voices = phaseIndex < 0 ? this.voiceOptions : this.phases.get(phaseIndex).voiceOptions();
      Track.AudioFile selectedMusic = music.get(random.method_43048(music.size()));
      Track.AudioFile selectedVoice = voices.isEmpty() ? null : voices.get(random.method_43048(voices.size()));
      return new Track(
         this.entity,
         selectedMusic.file(),
         selectedMusic.sound(),
         this.musicOptions,
         selectedVoice == null ? null : selectedVoice.file(),
         selectedVoice == null ? null : selectedVoice.sound(),
         this.voiceOptions,
         this.phases,
         this.musicPlayback,
         this.voicePlayback,
         this.voiceVolume,
         this.voiceSource,
         this.radius,
         this.volume,
         this.source,
         this.fadeIn,
         this.fadeOut,
         this.requireLineOfSight,
         this.muteOtherMusic
      );
   }

   public record AudioFile(String file, class_2960 sound) {
   }

   public record Phase(
      double healthBelow, @Nullable Track.SyncedDataCondition when, List<Track.AudioFile> musicOptions, List<Track.AudioFile> voiceOptions
   ) {
      public Phase {
         musicOptions = List.copyOf(musicOptions);
         voiceOptions = List.copyOf(voiceOptions);
      }

      public boolean matches(class_1297 entity) {
         boolean healthMatches = true;
         // A NaN threshold means no health condition. Otherwise the entity must be a class_1309
         // whose method_6063 is above zero, which also avoids dividing by zero. It matches when
         // method_6032 / method_6063 is at or below the threshold, e.g. 40 of 100 gives 0.4, which
         // matches 0.5.
         if (!Double.isNaN(this.healthBelow)) {
            if (!(entity instanceof class_1309 living) || living.method_6063() <= 0.0F) {
               return false;
            }

            healthMatches = living.method_6032() / living.method_6063() <= this.healthBelow;
         }

         return healthMatches && (this.when == null || this.when.matches(entity));
      }
   }

   public record SyncedDataCondition(int dataId, @Nullable String type, String equals) {
      /**
       * Matches only when the entry at dataId exists, its type label equals type ignoring case (a
       * null or blank type accepts any) and its text equals equals exactly, case and spaces
       * included.
       */
      public boolean matches(class_1297 entity) {
         SyncedDataInspector.Value current = SyncedDataInspector.value(entity, this.dataId);
         return current != null && (this.type == null || this.type.isBlank() || this.type.equalsIgnoreCase(current.type()))
            && this.equals.equals(current.value());
      }
   }
}
