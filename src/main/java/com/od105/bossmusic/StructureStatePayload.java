/*
 * Server-to-client list of the subscribed structure ids found to contain the player. The record
 * copies its list, so it cannot change after construction.
 */
package com.od105.bossmusic;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server-detected structures containing the player's current position. */
public record StructureStatePayload(List<class_2960> structures) implements class_8710 {
    public static final class_8710.class_9154<StructureStatePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655(BossMusic.MODID, "structure_state"));
    /**
     * The list codec is given 128, matching the cap applied in StructureServerTracker.subscribe.
     */
    public static final class_9139<class_9129, StructureStatePayload> STREAM_CODEC =
            class_9139.method_56434(
                    class_2960.field_48267.method_56433(class_9135.method_58000(128)),
                    StructureStatePayload::structures,
                    StructureStatePayload::new);

    /**
     * List.copyOf also throws on a null list or a null element.
     */
    public StructureStatePayload { structures = List.copyOf(structures); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
