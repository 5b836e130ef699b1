// Stand-in for Minecraft's player: an inventory whose first slot is the main hand, and chat.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    public final String name;

    protected class_1657(String name) {
        super(class_1299.field_6097);
        this.name = name;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        // The main hand is always inventory slot 0 here; Minecraft uses the hotbar slot currently
        // selected.
        return slot == class_1304.field_6173 ? inventory.field_7547.get(0) : super.method_6118(slot);
    }

    @Override
    public void equip(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.field_7547.set(0, stack);
        else super.equip(slot, stack);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    @Override
    protected float eyeHeight() {
        return 1.62F;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    /** The player's inventory; main holds 36 stacks. */
    public static final class class_1661 {
        public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.EMPTY));
    }
}
