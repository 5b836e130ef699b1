/*
 * Serves a virtual resource pack built from a MusicFolder. It answers pack.mcmeta, a generated
 * sounds.json and sounds/<id>.ogg streams, for the one resource type it checks and only in the
 * mod's namespace. Every lookup and listing reads the folder's current map, so a rescan shows up
 * in the next request without building a new pack.
 */
package com.od105.bossmusic;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3255;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_7367;
import net.minecraft.class_9224;

public class MusicPack extends class_3255 {
   /**
    * Written into pack.mcmeta as its pack_format.
    */
   private static final int PACK_FORMAT = 34;
   private static final String SOUNDS_JSON = "sounds.json";
   private static final String SOUNDS_DIR = "sounds/";
   private static final String EXTENSION = ".ogg";
   private final MusicFolder folder;

   public MusicPack(class_9224 location, MusicFolder folder) {
      super(location);
      this.folder = folder;
   }

   public class_7367<InputStream> method_14410(String... path) {
      // Only a one-element path equal to "pack.mcmeta" is answered; anything else returns null.
      return path.length == 1 && "pack.mcmeta".equals(path[0]) ? bytes(this.packMeta()) : null;
   }

   public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
      if (type == class_3264.field_14188 && BossMusic.MODID.equals(location.method_12836())) {
         String path = location.method_12832();
         if (SOUNDS_JSON.equals(path)) {
            return bytes(this.soundsJson());
         } else if (path.startsWith(SOUNDS_DIR) && path.endsWith(EXTENSION)) {
            // Example: "sounds/boss_fights/dragon.ogg" gives the id "boss_fights/dragon". The
            // result is null if that id wasn't scanned or its file isn't readable.
            String id = path.substring(SOUNDS_DIR.length(), path.length() - EXTENSION.length());
            Path file = this.folder.tracks().get(class_2960.method_60655(BossMusic.MODID, id));
            return file != null && Files.isReadable(file) ? class_7367.create(file) : null;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public void method_14408(class_3264 type, String namespace, String prefix, class_3262.class_7664 output) {
      // Every track is listed under the same sounds/<path>.ogg names that the lookup above
      // resolves.
      if (type == class_3264.field_14188 && BossMusic.MODID.equals(namespace) && prefix.startsWith("sounds")) {
         for(Map.Entry<class_2960, Path> entry : this.folder.tracks().entrySet()) {
            class_2960 location = class_2960.method_60655(BossMusic.MODID, SOUNDS_DIR + entry.getKey().method_12832() + EXTENSION);
            output.accept(location, class_7367.create(entry.getValue()));
         }

      }
   }

   public Set<String> method_14406(class_3264 type) {
      // The mod's namespace is reported only for the one checked type.
      return type == class_3264.field_14188 ? Set.of(BossMusic.MODID) : Set.of();
   }

   /**
    * There is nothing to release, since each stream is opened only when its supplier is called.
    */
   public void close() {
   }

   private String packMeta() {
      return "{\"pack\":{\"pack_format\":%d,\"description\":\"Boss Music - files from config/%s/music\"}}".formatted(PACK_FORMAT, BossMusic.MODID);
   }

   // Builds one streamed music sound event per scanned track.
   private String soundsJson() {
      StringBuilder json = new StringBuilder("{");
      boolean first = true;

      // With no scanned tracks the result is "{}".
      for(class_2960 id : this.folder.tracks().keySet()) {
         if (!first) {
            json.append(',');
         }

         first = false;
         // Paths come from sanitize, so they hold only lowercase letters, digits, '_', '.', '-'
         // and '/', none of which need JSON escaping. The name field holds the full namespaced id.
         json.append("\"").append(id.method_12832()).append("\":").append("{\"category\":\"music\",\"sounds\":[{\"name\":\"").append(id).append("\",\"stream\":true}]}");
      }

      return json.append('}').toString();
   }

   private static class_7367<InputStream> bytes(String content) {
      // The content is encoded once, and each call opens a fresh stream over the same bytes.
      byte[] raw = content.getBytes(StandardCharsets.UTF_8);
      return () -> new ByteArrayInputStream(raw);
   }
}
