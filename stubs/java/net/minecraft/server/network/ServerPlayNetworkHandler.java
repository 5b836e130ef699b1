// Stand-in for Minecraft's server-side connection of a player.
package net.minecraft.server.network;

import net.minecraft.class_3222;

public final class ServerPlayNetworkHandler {
    public final class_3222 field_14140;

    public ServerPlayNetworkHandler(class_3222 player) {
        this.field_14140 = player;
    }
}
