// Stand-in for Minecraft's CyclingButtonWidget (class_5676): a click moves to the next value and reports it; shows "label: value".
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final List<T> values;
    private final Function<T, class_2561> valueText;
    private final class_5679<T> callback;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 label, class_5677<T> builder,
                       class_5679<T> callback) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = builder.values;
        this.valueText = builder.valueText;
        this.callback = callback;
        this.value = builder.initial != null ? builder.initial : values.getFirst();
        updateMessage();
    }

    public static class_5677<Boolean> method_32613(boolean initial) {
        return new class_5677<Boolean>(on -> class_2561.method_43471(on ? "options.on" : "options.off"))
                .method_32620(List.of(true, false)).method_32619(initial);
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueText) {
        return new class_5677<>(valueText);
    }

    @Override
    void press() {
        // Each press steps forward, wrapping to the first value, unlike Minecraft's cycling
        // button, which steps backward when Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        updateMessage();
        callback.onValueChange(this, value);
    }

    @Override
    String kind() {
        return "cycle";
    }

    private void updateMessage() {
        message = class_2561.method_43469("options.generic_value", label, valueText.apply(value));
    }

    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueText;
        private List<T> values = List.of();
        private T initial;

        class_5677(Function<T, class_2561> valueText) {
            this.valueText = valueText;
        }

        public class_5677<T> method_32620(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public class_5677<T> method_32619(T initial) {
            this.initial = initial;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5679<T> callback) {
            return new class_5676<>(x, y, width, height, label, this, callback);
        }
    }
}
