/*
 * Keeps, per player UUID, the structure ids the client asked about and which of those currently
 * contain the player's position. subscribe stores the list and sends a state right away. tick
 * rechecks whenever field_6012 is a multiple of 10 and sends only when the result changes, and
 * logout forgets the player. Each result goes out through PortPlatform.sendStructures.
 */
package com.od105.bossmusic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;

/** Server-authoritative structure containment checks for subscribed players. */
public final class StructureServerTracker {
    private static final Map<UUID, List<class_2960>> SUBSCRIPTIONS = new HashMap<>();
    private static final Map<UUID, List<class_2960>> CURRENT = new HashMap<>();

    private StructureServerTracker() { }

    public static void subscribe(StructureSubscriptionPayload payload, class_3222 player) {
        // The LinkedHashSet drops duplicates while keeping first-seen order, and the list is cut
        // to 128, the same bound the payload codecs are given.
        List<class_2960> ids = new ArrayList<>(new LinkedHashSet<>(payload.structures()));
        if (ids.size() > 128) {
            ids = ids.subList(0, 128);
        }
        SUBSCRIPTIONS.put(player.method_5667(), List.copyOf(ids));
        // Clearing CURRENT and forcing the update makes every new subscription get an answer, even
        // an empty list.
        CURRENT.remove(player.method_5667());
        update(player, true);
    }

    public static void tick(class_3222 player) {
        if (player.field_6012 % 10 == 0 && SUBSCRIPTIONS.containsKey(player.method_5667())) {
            update(player, false);
        }
    }

    public static void logout(class_3222 player) {
        SUBSCRIPTIONS.remove(player.method_5667());
        CURRENT.remove(player.method_5667());
    }

    private static void update(class_3222 player, boolean force) {
        List<class_2960> structures = find(player);
        List<class_2960> previous = CURRENT.getOrDefault(player.method_5667(), List.of());
        // The comparison is order-sensitive, but find always walks the subscription list in the
        // same order.
        if (!force && structures.equals(previous)) return;
        // An empty result removes the entry, yet it is still sent.
        if (structures.isEmpty()) CURRENT.remove(player.method_5667());
        else CURRENT.put(player.method_5667(), structures);
        PortPlatform.sendStructures(player, structures);
    }

    private static List<class_2960> find(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 level)) return List.of();
        class_2378<class_3195> registry =
                level.method_30349().method_30530(class_7924.field_41246);
        List<class_2960> found = new ArrayList<>();
        for (class_2960 id : SUBSCRIPTIONS.getOrDefault(player.method_5667(), List.of())) {
            class_3195 structure = registry.method_10223(id);
            // Ids missing from the registry are skipped silently.
            if (structure == null) continue;
            if (level.method_27056().method_28388(player.method_24515(), structure).method_16657()) {
                found.add(id);
            }
        }
        return List.copyOf(found);
    }
}
