// Stand-in for Minecraft's built-in registries, with a few entries of each kind (and the world-generation ones).
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_7924.field_41208);
    /** In the game these two are per world; the stand-in world has one set. */
    public static final class_2378<class_1959> BIOME = new class_2378<>(class_7924.field_41236);
    public static final class_2378<class_3195> STRUCTURE = new class_2378<>(class_7924.field_41246);

    static {
        Object items = class_1802.field_8162;
        Object entities = class_1299.field_6097;
        for (String effect : new String[] {"speed", "glowing", "darkness", "bad_omen", "wither"}) {
            field_41174.register(effect, new class_1291());
        }
        class_1959 plains = BIOME.register("plains", new class_1959());
        class_1959 deepDark = BIOME.register("deep_dark", new class_1959());
        class_1959 desert = BIOME.register("desert", new class_1959());
        class_1959 end = BIOME.register("the_end", new class_1959());
        // Tags are filled in by hand here; in the game, biome tags come from data-pack tag files
        // loaded with the world.
        BIOME.tag("minecraft:is_overworld", plains, deepDark, desert);
        BIOME.tag("minecraft:is_end", end);
        for (String structure : new String[] {"ancient_city", "stronghold", "end_city", "trial_chambers"}) {
            STRUCTURE.register(structure, new class_3195());
        }
    }

    private class_7923() {
    }
}
