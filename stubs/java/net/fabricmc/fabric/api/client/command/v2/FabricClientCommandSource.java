// Stand-in for Fabric API's FabricClientCommandSource: the local player running a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    /** A line in the player's chat. */
    void sendFeedback(class_2561 message);
}
