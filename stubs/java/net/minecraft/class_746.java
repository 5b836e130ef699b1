// Stand-in for Minecraft's local (client) player: chat lines go to standard output.
package net.minecraft;

public final class class_746 extends class_1657 {
    public class_746(String name) {
        super(name);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) class_310.method_1551().field_1705.method_1758(message, false);
        else System.out.println("[chat] " + class_2561.describe(message));
    }
}
