// Stand-in for Minecraft's InGameHud (class_329): prints the overlay message and clears it when its timer runs out.
package net.minecraft;

public class class_329 {
    private int field_2041;

    public void method_1758(class_2561 message, boolean tinted) {
        System.out.println("[overlay] " + message.getString());
        field_2041 = 60;
    }

    /** Once per client tick. */
    public void tick() {
        if (field_2041 > 0 && --field_2041 == 0) System.out.println("[overlay] cleared");
    }
}
