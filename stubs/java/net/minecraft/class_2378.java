// Stand-in for Minecraft's registry: ids to values, with tags.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Registering an id again replaces its value here, where Minecraft's registry refuses duplicate
 * ids. Tags are set in code rather than loaded from data packs.
 */
public final class class_2378<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Map<class_2960, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<class_2378<T>> key) {
        this.key = key;
    }

    public <V extends T> V register(String id, V value) {
        class_2960 location = class_2960.method_60654(id);
        byId.put(location, value);
        ids.put(value, location);
        return value;
    }

    @SafeVarargs
    public final void tag(String id, T... members) {
        tags.put(class_2960.method_60654(id), Set.of(members));
    }

    public boolean isIn(T value, class_6862<T> tag) {
        return tags.getOrDefault(tag.comp_327(), Set.of()).contains(value);
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public T method_10223(class_2960 id) {
        return id == null ? null : byId.get(id);
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
        T value = method_10223(id);
        return value == null ? Optional.empty() : Optional.of(entry(value));
    }

    public class_6880.class_6883<T> entry(T value) {
        return new class_6880.class_6883<>(this, class_5321.of(key, ids.get(value)), value);
    }
}
