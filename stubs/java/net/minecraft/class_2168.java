// Stand-in for Minecraft's ServerCommandSource: a player running a server command.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public record class_2168(class_3222 player, MinecraftServer server) {
    public static class_2168 of(class_3222 player, MinecraftServer server) {
        return new class_2168(player, server);
    }

    /** Whether the player's operator level reaches {@code level}. */
    public boolean method_9259(int level) {
        return player.permissionLevel >= level;
    }

    /** Feedback to the player's chat (no other operators are told). */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // Ignores broadcastToOps; Minecraft also tells other operators.
        player.method_7353(feedback.get(), false);
    }
}
