// Stand-in for Minecraft's DrawContext (class_332): collects drawn text (led by its colour, as chat is), then the widgets' lines, in drawing order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> text = new ArrayList<>();
    private final List<String> widgets = new ArrayList<>();

    public void method_27534(class_327 font, class_2561 message, int centerX, int y, int color) {
        text.add(class_2561.describe(message));
    }

    public void method_51433(class_327 font, String message, int x, int y, int color, boolean shadow) {
        text.add(message);
    }

    public void method_51439(class_327 font, class_2561 message, int x, int y, int color, boolean shadow) {
        text.add(class_2561.describe(message));
    }

    void widget(String line) {
        widgets.add(line);
    }

    /** Drawn text first, then the widgets. */
    List<String> lines() {
        List<String> all = new ArrayList<>(text);
        all.addAll(widgets);
        return all;
    }
}
