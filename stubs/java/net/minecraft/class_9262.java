// Stand-in for Minecraft's raw/filtered text pair.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T comp_2369, Optional<T> comp_2370) {
    public T method_57140(boolean filtered) {
        return filtered ? comp_2370.orElse(comp_2369) : comp_2369;
    }
}
