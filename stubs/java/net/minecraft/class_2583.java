// Stand-in for Minecraft's text style: colour, underline, click and hover events.
package net.minecraft;

/**
 * Only colour, underline, click and hover are kept here. Minecraft's style also holds bold,
 * italic, font and more.
 */
public record class_2583(class_124 color, boolean underlined, class_2558 click, class_2568<?> hover) {
    public static final class_2583 field_24360 = new class_2583(null, false, null, null);

    public class_2583 method_10977(class_124 newColor) {
        return new class_2583(newColor, underlined, click, hover);
    }

    public class_2583 method_30938(boolean underline) {
        return new class_2583(color, underline, click, hover);
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, underlined, event, hover);
    }

    public class_2583 method_10949(class_2568<?> event) {
        return new class_2583(color, underlined, click, event);
    }
}
