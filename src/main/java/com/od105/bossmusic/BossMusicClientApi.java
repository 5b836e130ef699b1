/*
 * Static entry points that forward to BossMusicClient's shared rule manager to force or unforce
 * one rule, clear all forced rules, or read the active rule ids.
 */
package com.od105.bossmusic;

import java.util.Set;

import net.minecraft.class_2960;

public final class BossMusicClientApi {
    private BossMusicClientApi() {
    }

    public static boolean play(class_2960 rule) {
        return BossMusicClient.ruleManager().force(rule);
    }

    public static void stop(class_2960 rule) {
        BossMusicClient.ruleManager().unforce(rule);
    }

    public static void stopAll() {
        BossMusicClient.ruleManager().clearForced();
    }

    public static Set<class_2960> activeRules() {
        return BossMusicClient.ruleManager().activeRuleIds();
    }
}
