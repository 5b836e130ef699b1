/*
 * Registers the bossmusicserver command for sources with permission level 2, with play and stop
 * branches that each take a rule identifier and target players. Both branches go to cue, which
 * forwards the request to BossMusicApi and reports how many targets it reached.
 */
package com.od105.bossmusic;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class BossMusicServerCommand {

    private BossMusicServerCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("bossmusicserver")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("play")
                        .then(class_2170.method_9244("rule", class_2232.method_9441())
                                .then(class_2170.method_9244("targets", class_2186.method_9308()).executes(context -> cue(context, true)))))
                .then(class_2170.method_9247("stop")
                        .then(class_2170.method_9244("rule", class_2232.method_9441())
                                .then(class_2170.method_9244("targets", class_2186.method_9308()).executes(context -> cue(context, false))))));
    }

    /**
     * Feedback uses one colour when every target was reached and another otherwise. For example, 3
     * targets with 2 sent gives the second colour and returns 1. The command returns 0 only when
     * no target was sent anything.
     */
    private static int cue(CommandContext<class_2168> context, boolean play) throws CommandSyntaxException {
        class_2960 rule = class_2232.method_9443(context, "rule");
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        int sent = play ? BossMusicApi.play(targets, rule) : BossMusicApi.stop(targets, rule);
        context.getSource().method_9226(() -> class_2561.method_43469(
                play ? "command.bossmusic.server.started" : "command.bossmusic.server.stopped",
                rule, sent, targets.size()).method_27692(sent == targets.size() ? class_124.field_1060 : class_124.field_1054), true);
        return sent == 0 ? 0 : 1;
    }
}
