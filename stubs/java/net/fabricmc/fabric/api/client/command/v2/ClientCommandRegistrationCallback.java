// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired with the client's command dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess)
            -> listeners.forEach(l -> l.register(dispatcher, registryAccess)));

    /** {@code registryAccess}: whatever holds the registries (the mod does not read it). */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
