// Stand-in for Minecraft's ClickableWidget (class_339): a laid-out widget with a message and an active flag.
package net.minecraft;

public abstract class class_339 implements class_364 {
    protected final int x, y, width, height;
    protected class_2561 message;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** A click (or Enter/Space while focused) on an active widget. */
    abstract void press();

    /** The widget's line for the screen description, e.g. "button" plus what it shows. */
    String kind() {
        return "button";
    }

    String shown() {
        return message.getString();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        press();
        return true;
    }
}
