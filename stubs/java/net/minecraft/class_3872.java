// Stand-in for Minecraft's BookScreen (class_3872): shows one page of a book at a time, with Done; Page Up/Down turn pages.
package net.minecraft;

import java.util.List;

public class class_3872 extends class_437 {
    private class_3931 field_17418;
    private int page;

    public class_3872(class_3931 contents) {
        super(class_2561.method_43470(""));
        field_17418 = contents;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434(field_22789 / 2 - 100, 196, 200, 20).method_46431());
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 266 && keyCode != 267) return super.method_25404(keyCode, scanCode, modifiers);
        page = Math.max(0, Math.min(field_17418.comp_2438().size() - 1, page + (keyCode == 267 ? 1 : -1)));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        List<class_2561> pages = field_17418.comp_2438();
        context.method_51439(field_22793, class_2561.method_43469("book.pageIndicator", page + 1,
                Math.max(1, pages.size())), field_22789 / 2 + 26, 18, 0, false);
        // Each page is drawn whole, as a single text, in this stub, while Minecraft's book screen
        // wraps it into lines of the book's width.
        if (page < pages.size()) context.method_51439(field_22793, pages.get(page), field_22789 / 2 - 56, 32, 0, false);
    }

    public record class_3931(List<class_2561> comp_2438) {
    }
}
