/*
 * Declares the client-to-server subscription payload and the two server-to-client payloads, then
 * installs the server handler that forwards subscriptions to StructureServerTracker.
 */
package com.od105.bossmusic;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;

/** Registers the structure tracker and audio cue payloads. */
public final class StructureNetwork {
    private StructureNetwork() { }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(
                StructureSubscriptionPayload.TYPE,
                StructureSubscriptionPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(
                StructureStatePayload.TYPE,
                StructureStatePayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(
                ServerAudioCuePayload.TYPE,
                ServerAudioCuePayload.STREAM_CODEC);
        // The handler runs the subscription on the server thread through execute, so the tracker's
        // static maps are touched there.
        ServerPlayNetworking.registerGlobalReceiver(
                StructureSubscriptionPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> StructureServerTracker.subscribe(payload, context.player())));
    }

    /**
     * Client side: sends the list to check; the server keeps at most 128 ids from it.
     */
    public static void sendSubscription(List<class_2960> structures) {
        ClientPlayNetworking.send(new StructureSubscriptionPayload(structures));
    }
}
