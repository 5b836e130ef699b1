/*
 * Client-to-server list of structure ids the client wants checked, sent by
 * StructureNetwork.sendSubscription and handled by StructureServerTracker.subscribe, which
 * deduplicates it and keeps at most 128.
 */
package com.od105.bossmusic;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client tells the server which structures to check for its position. */
public record StructureSubscriptionPayload(List<class_2960> structures) implements class_8710 {
    public static final class_8710.class_9154<StructureSubscriptionPayload> TYPE =
            new class_8710.class_9154<>(
                    class_2960.method_60655(BossMusic.MODID, "structure_subscription"));
    /**
     * The 128 given to the list codec equals the server-side cap.
     */
    public static final class_9139<class_9129, StructureSubscriptionPayload> STREAM_CODEC =
            class_9139.method_56434(
                    class_2960.field_48267.method_56433(class_9135.method_58000(128)),
                    StructureSubscriptionPayload::structures,
                    StructureSubscriptionPayload::new);

    /**
     * List.copyOf makes the list unmodifiable and throws on null elements.
     */
    public StructureSubscriptionPayload { structures = List.copyOf(structures); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
