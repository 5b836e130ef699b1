// Stand-in for Minecraft's Screen (class_437): holds widgets, handles keys and clicks, and describes itself as text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class class_437 {
    private static final class_327 FONT = new class_327();
    /** Set by the game runner while it sends a key with Ctrl held. */
    public static boolean controlDown;

    protected final class_2561 field_22785;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_339> widgets = new ArrayList<>();
    @Nullable
    private class_364 focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        // Every screen gets the one shared font object in this stub, not the client's text
        // renderer as in Minecraft.
        field_22793 = FONT;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_41843() {
        widgets.clear();
        focused = null;
        method_25426();
    }

    protected void method_48265(@Nullable class_364 element) {
        focused = element;
    }

    public static boolean method_25441() {
        return controlDown;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen whatever method_25421 returns, unlike Minecraft, which closes
        // on Escape only when that method gives true.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int edit = 0;
        for (class_339 widget : widgets) {
            String kind = widget instanceof class_342 ? "edit " + edit++ : widget.kind();
            context.widget("[" + kind + (widget.field_22763 ? "" : ":inactive") + "] " + widget.shown());
        }
    }

    public List<String> describe() {
        class_332 context = new class_332();
        method_25394(context, 0, 0, 0);
        return context.lines();
    }

    /** Presses (or cycles, or focuses) the first active widget whose message equals the label, else contains it. */
    public boolean click(String label) {
        List<class_339> active = widgets.stream().filter(widget -> widget.field_22763).toList();
        class_339 hit = active.stream().filter(widget -> widget.method_25369().getString().equals(label)).findFirst()
                .orElse(active.stream().filter(widget -> widget.method_25369().getString().contains(label))
                        .findFirst().orElse(null));
        if (hit == null) return false;
        method_48265(hit);
        hit.press();
        return true;
    }

    public boolean type(int index, String text) {
        List<class_339> boxes = widgets.stream().filter(widget -> widget instanceof class_342).toList();
        if (index < 0 || index >= boxes.size()) return false;
        method_48265(boxes.get(index));
        ((class_342) boxes.get(index)).method_1852(text);
        return true;
    }
}
