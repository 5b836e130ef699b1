/*
 * Feeds a JSON config from the configuration library into the boss track list, the book narration
 * list and the structure track list. register must run first, because it fills the static holder,
 * config and fingerprint that refresh and reloadFromDisk read. Both of those rescan the music
 * folder, apply the entries again and report whether the set of scanned track ids changed. They do
 * this by comparing a copy of the id set taken before the scan with the set after it.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import dev.toma.configuration.Configuration;
import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.format.ConfigFormats;
import dev.toma.configuration.config.io.ConfigIO;

import java.util.Set;

import net.minecraft.class_2960;

import org.slf4j.Logger;

public final class ConfigurationCompat {
   /**
    * Bit flags, so a caller can test each one with a bitwise AND on the value refresh returns.
    */
   public static final int CONFIG_CHANGED = 1;
   public static final int FILES_CHANGED = 2;
   private static final Logger LOGGER = LogUtils.getLogger();
   private static ConfigHolder<BossMusicConfiguration> holder;
   private static BossMusicConfiguration config;
   /**
    * Fingerprint of the config that was last applied. refresh compares it with the current one so
    * it can skip the rescan when nothing differs.
    */
   private static int fingerprint;

   private ConfigurationCompat() {
   }

   public static void register(TrackList tracks, BookNarrationList books, StructureTrackList structures, MusicFolder folder) {
      // Seeding comes from the lists' current entries and happens before the config class is
      // registered and its instance read.
      BossMusicConfiguration.seed(tracks.byEntity().values(), books.entries(), structures.entries().values());
      holder = Configuration.registerConfig(BossMusicConfiguration.class, ConfigFormats.JSON);
      config = holder.getConfigInstance();
      fingerprint = config.fingerprint();
      apply(tracks, books, structures, folder);
      LOGGER.info("[{}] Configuration enabled with {} boss, {} book and {} structure slots", BossMusic.MODID, config.entries().size(), config.bookEntries().size(), config.structureEntries().size());
   }

   // Returns a combination of CONFIG_CHANGED and FILES_CHANGED, or 0 when nothing changed.
   public static int refresh(TrackList tracks, BookNarrationList books, StructureTrackList structures, MusicFolder folder) {
      if (holder.isChanged()) {
         return 0;
      } else {
         int current = config.fingerprint();
         if (current == fingerprint) {
            return 0;
         } else {
            // The copy is needed because tracks() returns the live map, which scan clears and
            // refills. Without it, the comparison below would always see equal sets.
            Set<class_2960> before = Set.copyOf(folder.tracks().keySet());
            folder.scan();
            apply(tracks, books, structures, folder);
            fingerprint = current;
            // CONFIG_CHANGED is always set on this path. FILES_CHANGED is added only when the set
            // of track ids differs, so a newly added file gives both.
            return CONFIG_CHANGED | (before.equals(folder.tracks().keySet()) ? 0 : FILES_CHANGED);
         }
      }
   }

   // Returns whether the set of music files changed.
   public static boolean reloadFromDisk(TrackList tracks, BookNarrationList books, StructureTrackList structures, MusicFolder folder) {
      Set<class_2960> before = Set.copyOf(folder.tracks().keySet());
      // The fingerprint is recomputed after applying, so the next refresh treats the reloaded
      // values as already applied.
      ConfigIO.reloadClientValues(holder);
      folder.scan();
      apply(tracks, books, structures, folder);
      fingerprint = config.fingerprint();
      return !before.equals(folder.tracks().keySet());
   }

   /**
    * Each list gets only entries that are enabled and complete, converted to JSON. Disabled or
    * half-filled slots are dropped without a warning, and the folder is passed along with them.
    */
   private static void apply(TrackList tracks, BookNarrationList books, StructureTrackList structures, MusicFolder folder) {
      tracks.loadConfiguration(folder, config.entries().stream().filter((entry) -> entry.enabled && !entry.entity.isBlank() && entry.hasMusic()).map(BossMusicConfiguration.BossEntry::toJson).toList());
      books.loadConfiguration(folder, config.bookEntries().stream().filter((entry) -> entry.enabled && entry.hasAudio() && entry.hasMatcher()).map(BossMusicConfiguration.BookEntry::toJson).toList());
      structures.loadConfiguration(folder, config.structureEntries().stream().filter((entry) -> entry.enabled && !entry.structure.isBlank() && entry.hasAudio()).map(BossMusicConfiguration.StructureEntry::toJson).toList());
   }
}
