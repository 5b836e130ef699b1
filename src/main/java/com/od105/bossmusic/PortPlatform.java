/*
 * Puts the Fabric-specific calls behind static methods: the config directory, a mod presence
 * check, finding the owner of a multipart entity piece, and payload sends. sendStructures checks
 * that the player can receive before sending. sendCue does not check, so callers are expected to
 * test canSendCue first.
 */
package com.od105.bossmusic;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1508;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class PortPlatform {
   private PortPlatform() {
   }

   public static Path configDirectory() {
      return FabricLoader.getInstance().getConfigDir();
   }

   public static boolean configurationAvailable() {
      // True only when a mod with the id "configuration" is loaded.
      return FabricLoader.getInstance().isModLoaded("configuration");
   }

   // Multipart entity pieces resolve to the entity that owns them.
   public static class_1297 parentEntity(class_1297 target) {
      return target instanceof class_1508 part ? part.field_7007 : target;
   }

   public static boolean canSubscribe() {
      // True only if the server side has registered the subscription payload channel.
      return ClientPlayNetworking.canSend(StructureSubscriptionPayload.TYPE);
   }

   public static boolean canSendCue(class_3222 player) {
      return ServerPlayNetworking.canSend(player, ServerAudioCuePayload.TYPE);
   }

   public static void sendCue(class_3222 player, ServerAudioCuePayload payload) {
      ServerPlayNetworking.send(player, payload);
   }

   public static void sendStructures(class_3222 player, List<class_2960> ids) {
      if (ServerPlayNetworking.canSend(player, StructureStatePayload.TYPE)) {
         ServerPlayNetworking.send(player, new StructureStatePayload(ids));
      }

   }
}
