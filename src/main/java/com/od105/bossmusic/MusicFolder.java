/*
 * Indexes the .ogg files under a music subfolder of a root directory as resource ids in the mod's
 * namespace. scan clears both maps and walks the tree in sorted path order. When two files
 * normalise to the same id, the first in that order wins. byId maps each id to its file, and
 * byFileName maps names to ids for soundFor. tracks returns the live map rather than a copy, so
 * callers see every rescan.
 */
package com.od105.bossmusic;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_2960;

import org.slf4j.Logger;

public final class MusicFolder {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final String MUSIC_DIR = "music";
   private static final String EXTENSION = ".ogg";
   private final Path root;
   private final Path music;
   /**
    * Insertion order follows the sorted scan, which is the order other code sees when it iterates
    * tracks().
    */
   private final Map<class_2960, Path> byId = new LinkedHashMap<>();
   /**
    * Holds two kinds of key: each relative path with forward slashes and its extension, and each
    * bare file name that no earlier file has taken.
    */
   private final Map<String, class_2960> byFileName = new LinkedHashMap<>();

   public MusicFolder() {
      // The default root is the platform config directory plus the mod id. Unlike the other
      // constructor, it is not normalised here.
      this.root = PortPlatform.configDirectory().resolve(BossMusic.MODID);
      this.music = this.root.resolve(MUSIC_DIR);
   }

   public MusicFolder(Path root) {
      this.root = root.toAbsolutePath().normalize();
      this.music = this.root.resolve(MUSIC_DIR);
   }

   public Path root() {
      return this.root;
   }

   public Path musicDir() {
      return this.music;
   }

   public Map<class_2960, Path> tracks() {
      return this.byId;
   }

   // Accepts the file name with or without the .ogg extension.
   public class_2960 soundFor(String fileName) {
      class_2960 exact = this.byFileName.get(fileName);
      return exact != null ? exact : this.byFileName.get(fileName + EXTENSION);
   }

   public void scan() {
      this.byId.clear();
      this.byFileName.clear();

      try {
         // If the folder can't be created, scan returns with both maps empty.
         Files.createDirectories(this.music);
      } catch (IOException e) {
         LOGGER.error("[{}] Could not create {}", BossMusic.MODID, this.music, e);
         return;
      }

      try (Stream<Path> files = Files.walk(this.music)) {
         files.filter(Files::isRegularFile).sorted().forEach(this::accept);
      } catch (IOException e) {
         LOGGER.error("[{}] Could not read {}", BossMusic.MODID, this.music, e);
      }

   }

   private void accept(Path file) {
      // Backslashes become forward slashes so Windows paths split into segments, e.g. "Boss
      // Fights\Dragon.OGG" becomes "Boss Fights/Dragon.OGG".
      String name = this.music.relativize(file).toString().replace('\\', '/');
      // The test ignores case, so ".OGG" is accepted too. The substring below removes four
      // characters whatever their case.
      if (!name.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
         LOGGER.warn("[{}] Skipping {} - Minecraft only plays Ogg Vorbis, convert it to .ogg", BossMusic.MODID, name);
      } else {
         String bare = name.substring(0, name.length() - EXTENSION.length());
         // Example: "Boss Fights/Dragon.OGG" gives the bare name "Boss Fights/Dragon", which
         // becomes the path "boss_fights/dragon".
         class_2960 id = class_2960.method_60655(BossMusic.MODID, sanitizePath(bare));
         if (this.byId.putIfAbsent(id, file) != null) {
            LOGGER.warn("[{}] {} collides with another file once normalised to '{}', ignoring it", BossMusic.MODID, name, id.method_12832());
         } else {
            this.byFileName.put(name, id);
            String baseName = file.getFileName().toString();
            // Both "a/x.ogg" and "b/x.ogg" have the base name "x.ogg". The first in sorted order
            // keeps it, but each file can still be reached by its full relative path.
            this.byFileName.putIfAbsent(baseName, id);
         }
      }
   }

   // Replaces every character not allowed in a resource path with '_'.
   private static String sanitize(String name) {
      StringBuilder out = new StringBuilder(name.length());

      for(char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
         out.append((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '_' && c != '.' && c != '-' ? '_' : c);
      }

      return out.toString();
   }

   private static String sanitizePath(String path) {
      // Splitting on '/' keeps subfolders as path segments and sanitises each one, so the
      // separator itself is never replaced.
      return Arrays.stream(path.split("/")).map(MusicFolder::sanitize).collect(Collectors.joining("/"));
   }
}
