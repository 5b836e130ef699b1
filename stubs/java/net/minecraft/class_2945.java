// Stand-in for Minecraft's synced entity data: entries indexed by data id.
package net.minecraft;

import java.util.Arrays;

/**
 * Entries are created on their first set here, while Minecraft's tracker needs every entry
 * declared when it is built.
 */
public class class_2945 {
    private class_2946<?>[] field_13331 = new class_2946<?>[0];

    public <T> void set(int id, class_2941<T> type, T value) {
        if (id >= field_13331.length) field_13331 = Arrays.copyOf(field_13331, id + 1);
        field_13331[id] = new class_2946<>(new class_2940<>(id, type), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int id) {
        return (T) field_13331[id].method_12794();
    }

    public static final class class_2946<T> {
        private final class_2940<T> data;
        private final T value;

        class_2946(class_2940<T> data, T value) {
            this.data = data;
            this.value = value;
        }

        public class_2940<T> method_12797() {
            return data;
        }

        public T method_12794() {
            return value;
        }
    }
}
