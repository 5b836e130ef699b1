// Stand-in for Minecraft's dynamic registry manager of a world.
package net.minecraft;

public final class class_5455 {
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<class_2378<T>> key) {
        // Only the structure and biome registries exist in this stub.
        if (key.equals(class_7924.field_41246)) return (class_2378<T>) class_7923.STRUCTURE;
        if (key.equals(class_7924.field_41236)) return (class_2378<T>) class_7923.BIOME;
        throw new IllegalStateException("Missing registry " + key.method_29177());
    }
}
