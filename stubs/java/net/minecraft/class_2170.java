// Stand-in for Minecraft's CommandManager: the server's command tree, its node builders and execution.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2170 {
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();

    private class_2170() {
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<class_2168> dispatcher() {
        return DISPATCHER;
    }

    /** Runs a command line (without the slash); a failure becomes the red error line in the player's chat. */
    public static int execute(class_2168 source, String command) {
        try {
            return DISPATCHER.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.player().method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
            return 0;
        }
    }

    /** Where the commands are registered; the stand-in's server is the integrated one. */
    public enum Environment { INTEGRATED }
}
