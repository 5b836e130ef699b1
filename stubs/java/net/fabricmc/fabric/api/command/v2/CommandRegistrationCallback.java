// Stand-in for Fabric API's CommandRegistrationCallback: fired with the server's command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment)
            -> listeners.forEach(l -> l.register(dispatcher, registryAccess, environment)));

    /** {@code registryAccess}: whatever holds the registries (the mod does not read it). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, class_2170.Environment environment);
}
