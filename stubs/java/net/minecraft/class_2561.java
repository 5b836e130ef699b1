// Stand-in for Minecraft's chat component: literal or translated text with a style and siblings.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    @Override
    String getString();

    class_2583 method_10866();

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** The line a player sees: the text, led by its colour when it has one, e.g. "(green) Done", then what a click copies. */
    static String describe(class_2561 text) {
        class_124 color = text.method_10866().color();
        class_2558 click = text.method_10866().click();
        return (color == null ? "" : "(" + color + ") ") + text.getString() + (click == null ? "" : " [copies " + click.value() + "]");
    }
}
