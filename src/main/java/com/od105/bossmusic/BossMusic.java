package com.od105.bossmusic;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/** Common initializer: registers networking, the server command and the server-side structure tracker. */
public final class BossMusic implements ModInitializer {
    public static final String MODID = "bossmusic";

    @Override
    public void onInitialize() {
        StructureNetwork.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment)
                -> BossMusicServerCommand.register(dispatcher));

        // Tick the structure tracker for every online player and drop its state on disconnect.
        ServerTickEvents.END_SERVER_TICK.register(server ->
                server.method_3760().method_14571().forEach(StructureServerTracker::tick));
        // Clears tracker state on disconnect so nothing stale is left for the player after they
        // leave.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                StructureServerTracker.logout(handler.field_14140));
    }
}
