// Stand-in for Minecraft's client world: its entities and the biome of each chunk column.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_638 extends class_1937 {
    private final Map<Long, class_1959> biomes = new HashMap<>();

    public Iterable<class_1297> method_18112() {
        return List.copyOf(entities);
    }

    /**
     * Biomes here hold per 16-by-16 column at every height, unlike Minecraft's 4-block cells.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        class_1959 biome = biomes.getOrDefault(column(pos), class_7923.BIOME.method_10223(class_2960.method_60655("minecraft", "plains")));
        return class_7923.BIOME.entry(biome);
    }

    public void setBiome(class_2338 pos, class_1959 biome) {
        biomes.put(column(pos), biome);
    }

    private static long column(class_2338 pos) {
        return ((long) (pos.x() >> 4) << 32) ^ ((pos.z() >> 4) & 0xFFFFFFFFL);
    }
}
