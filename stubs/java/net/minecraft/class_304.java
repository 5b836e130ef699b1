// Stand-in for Minecraft's KeyBinding (class_304): counts queued presses of its key code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();
    private final int code;
    private int presses;

    public class_304(String translationKey, int code, String category) {
        // Name and category are ignored here; Minecraft keeps both.
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** Called by Fabric's KeyBindingHelper. */
    public static class_304 register(class_304 mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }

    /** Queues a press on every registered mapping with this code; false when none has it. */
    public static boolean press(int code) {
        boolean any = false;
        for (class_304 mapping : REGISTERED) {
            if (mapping.code != code) continue;
            mapping.presses++;
            any = true;
        }
        return any;
    }
}
