// Stand-in for Minecraft's LecternScreen (class_3935): a book screen showing the written book on the lectern.
package net.minecraft;

import java.util.List;

public class class_3935 extends class_3872 {
    private final class_3916 handler;

    public class_3935(class_3916 handler) {
        super(pagesOf(handler.method_17418()));
        this.handler = handler;
    }

    private static class_3872.class_3931 pagesOf(class_1799 book) {
        class_9302 content = book.method_57824(class_9334.field_49606);
        return new class_3872.class_3931(content == null ? List.of()
                : content.method_57525(class_310.method_1551().method_33883()));
    }

    public class_3916 method_17573() {
        return handler;
    }
}
