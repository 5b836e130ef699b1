// Stand-in for Fabric API's ClientCommandManager: the client command tree, its builders and execution.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_124;
import net.minecraft.class_2561;

public final class ClientCommandManager {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    /**
     * Feedback is printed to standard output after "[chat] ", where Minecraft shows it in the chat
     * HUD.
     */
    private static final FabricClientCommandSource SOURCE = message -> System.out.println("[chat] " + class_2561.describe(message));

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> dispatcher() {
        return DISPATCHER;
    }

    /** The local player as a client command source: feedback prints as a chat line. */
    public static FabricClientCommandSource source() {
        return SOURCE;
    }

    /**
     * Runs a command line (without the slash) when a client command owns its first word, as Fabric does before the
     * server sees it; a failure becomes the red error line. False when no client command owns it.
     */
    public static boolean execute(String command) {
        if (!DISPATCHER.hasRoot(command.split(" ", 2)[0], SOURCE)) return false;
        try {
            DISPATCHER.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            SOURCE.sendFeedback(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
        }
        return true;
    }
}
