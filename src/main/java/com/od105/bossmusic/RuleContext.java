/*
 * Gives rule conditions read access to the client's player, world, held and equipped items,
 * effects and advancements. It also holds two id sets supplied by the caller, which answer
 * insideStructure and serverTriggered. Each lookup is done afresh on every call, except the entity
 * list, which is built on first use and kept for the life of the context.
 */
package com.od105.bossmusic;

import com.od105.bossmusic.mixin.ClientAdvancementsAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class RuleContext {
    private final class_310 minecraft;
    private final Set<class_2960> structures;
    private final Set<class_2960> serverTriggers;
    private List<class_1297> entities;

    public RuleContext(class_310 minecraft, Set<class_2960> structures, Set<class_2960> serverTriggers) {
        this.minecraft = minecraft;
        // structures is copied, so later changes to the caller's set are not seen. serverTriggers
        // keeps the caller's set, so changes to it show up in later calls.
        this.structures = Set.copyOf(structures);
        this.serverTriggers = serverTriggers;
    }

    public class_310 minecraft() {
        return minecraft;
    }

    public class_1657 player() {
        return minecraft.field_1724;
    }

    public boolean insideStructure(class_2960 id) {
        return structures.contains(id);
    }

    public boolean serverTriggered(class_2960 id) {
        return serverTriggers.contains(id);
    }

    // Collected once per context and reused by every entity condition.
    public List<class_1297> entities() {
        if (entities == null) {
            entities = new ArrayList<>();
            // With no world loaded, the cached list stays empty for this context. The local
            // player, and any entity for which method_5805 is false, are left out.
            if (minecraft.field_1687 != null) {
                for (class_1297 entity : minecraft.field_1687.method_18112()) {
                    if (entity != minecraft.field_1724 && entity.method_5805()) {
                        entities.add(entity);
                    }
                }
            }
        }
        return entities;
    }

    public class_2960 dimension() {
        // Unlike biome(), this reads field_1687 without a null check, so it needs a loaded world;
        // weather() and dayTime() share that requirement.
        return minecraft.field_1687.method_27983().method_29177();
    }

    public @Nullable class_2960 biome() {
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return null;
        }
        class_6880<class_1959> biome = minecraft.field_1687.method_23753(minecraft.field_1724.method_24515());
        return biome.method_40230().map(class_5321::method_29177).orElse(null);
    }

    public boolean biomeIs(class_6862<class_1959> tag) {
        return minecraft.field_1687 != null
                && minecraft.field_1724 != null
                && minecraft.field_1687.method_23753(minecraft.field_1724.method_24515()).method_40220(tag);
    }

    public String weather() {
        // Checked first, so when both tests hold the result is 'thunder' rather than 'rain'.
        if (minecraft.field_1687.method_8546()) {
            return "thunder";
        }
        return minecraft.field_1687.method_8419() ? "rain" : "clear";
    }

    public long dayTime() {
        // Reduces the count to a position within one 24000 day, matching TimeRange's 0 to 23999
        // defaults; for example, 30000 gives 6000.
        return minecraft.field_1687.method_8532() % 24_000L;
    }

    public boolean hasItem(class_2960 id, boolean equipped) {
        class_1792 item = class_7923.field_41178.method_10223(id);
        // An id that resolves to null or to field_8162 never matches, whatever the player holds.
        if (item == null || item == class_1802.field_8162) {
            return false;
        }
        return itemStacks(equipped).stream().anyMatch(stack -> stack.method_31574(item));
    }

    public boolean hasItem(class_6862<class_1792> tag, boolean equipped) {
        return itemStacks(equipped).stream().anyMatch(stack -> stack.method_31573(tag));
    }

    private List<class_1799> itemStacks(boolean equipped) {
        List<class_1799> stacks = new ArrayList<>();
        // equipped collects one stack per class_1304 value; otherwise only the two stacks from
        // method_6047 and method_6079 are checked.
        if (equipped) {
            for (class_1304 slot : class_1304.values()) {
                stacks.add(player().method_6118(slot));
            }
        } else {
            stacks.add(player().method_6047());
            stacks.add(player().method_6079());
        }
        return stacks;
    }

    public boolean hasEffect(class_2960 id) {
        class_6880.class_6883<class_1291> effect = class_7923.field_41174.method_55841(id).orElse(null);
        // An id absent from the effect registry gives false without asking the player.
        return effect != null && player().method_6059(effect);
    }

    public boolean advancementDone(class_2960 id) {
        // Without the object from method_1562 there is no progress data, so every advancement
        // counts as not done.
        if (minecraft.method_1562() == null) {
            return false;
        }
        // Scans the whole progress map for an entry whose key id equals id and whose value passes
        // method_740.
        return ((ClientAdvancementsAccessor) minecraft.method_1562().method_2869())
                .bossmusic$getProgress()
                .entrySet()
                .stream()
                .anyMatch(entry -> entry.getKey().comp_1919().equals(id)
                        && entry.getValue().method_740());
    }

    public static double healthRatio(class_1297 entity) {
        // NaN for anything that is not a class_1309, or whose method_6063 is not positive, which
        // avoids dividing by zero; for example, 50 of 200 gives 0.25.
        return entity instanceof class_1309 living && living.method_6063() > 0.0F
                ? living.method_6032() / living.method_6063() : Double.NaN;
    }

    public static class_2960 entityId(class_1297 entity) {
        // Reverse registry lookup from the entity's type to its id, which NearbyEntity compares
        // against id and namespace.
        return class_7923.field_41177.method_10221(entity.method_5864());
    }
}
