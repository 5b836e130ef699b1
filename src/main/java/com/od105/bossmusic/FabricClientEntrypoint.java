/*
 * Registers the mod's client side with Fabric. It runs a one-off init, registers key bindings and
 * a client command, and forwards end-of-tick, join and disconnect events to BossMusicClient. It
 * also adds receivers for the structure-state and audio-cue payloads.
 */
package com.od105.bossmusic;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class FabricClientEntrypoint implements ClientModInitializer {
   public void onInitializeClient() {
      BossMusicClient.init();
      // Each key mapping is handed to Fabric's key binding helper.
      BossMusicKeyMappings.register(KeyBindingHelper::registerKeyBinding);
      ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> BossMusicCommand.register(dispatcher));
      // Runs once per client tick, after the tick's own work.
      ClientTickEvents.END_CLIENT_TICK.register((client) -> BossMusicClient.tick());
      ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> BossMusicClient.joined());
      ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> BossMusicClient.disconnected());
      // Payloads arrive on the network thread; hand them to the client thread.
      ClientPlayNetworking.registerGlobalReceiver(StructureStatePayload.TYPE, (payload, context) -> context.client().execute(() -> BossMusicClient.structuresChanged(payload.structures())));
      // Uses the same hand-off to the client thread as the structure payload above.
      ClientPlayNetworking.registerGlobalReceiver(ServerAudioCuePayload.TYPE, (payload, context) -> context.client().execute(() -> BossMusicClient.serverCue(payload)));
   }
}
