// Stand-in for Minecraft's item stack: an item with data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Here set returns this stack, while Minecraft's set returns the value it replaced.
 */
public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(class_1802.field_8162);
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_31574(class_1792 other) {
        return item == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(item, tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        return (T) components.get(type);
    }

    public <T> class_1799 set(class_9331<T> type, T value) {
        components.put(type, value);
        return this;
    }
}
