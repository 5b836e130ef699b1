// Stand-in for Minecraft's registry entry.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230();

    boolean method_40220(class_6862<T> tag);

    T comp_349();

    /** An entry held by a registry. */
    record class_6883<T>(class_2378<T> registry, class_5321<T> key, T comp_349) implements class_6880<T> {
        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            // This asks the registry; Minecraft's reference entry checks the tag set bound to the
            // entry itself.
            return registry.isIn(comp_349, tag);
        }
    }
}
