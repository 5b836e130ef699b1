// Stand-in for Minecraft's living entity: health (synced data 9), effects, hands and equipment.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final List<class_1293> effects = new ArrayList<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(class_1299<?> type) {
        super(type);
        data.set(9, class_2943.field_13320, type.maxHealth);
    }

    public float method_6063() {
        return method_5864().maxHealth;
    }

    public float method_6032() {
        return data.<Float>get(9);
    }

    public void setHealth(float health) {
        data.set(9, class_2943.field_13320, Math.max(0.0F, Math.min(health, method_6063())));
    }

    public boolean method_29504() {
        return method_6032() <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && method_6032() > 0.0F;
    }

    @Override
    public boolean method_5863() {
        return !isRemoved();
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }

    public void addEffect(class_1293 effect) {
        // Appends even if the effect is already active; Minecraft keeps one instance per effect
        // and merges a new one into it.
        effects.add(effect);
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.stream().anyMatch(active -> active.method_5579().equals(effect));
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.EMPTY);
    }

    public void equip(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    /** Line of sight: the stand-in world has no blocks, so only distance and world count. */
    public boolean method_6057(class_1297 other) {
        return other.world == world && method_5858(other) < 128.0 * 128.0;
    }
}
