// Stand-in for Minecraft's synced data serializers, in registry order.
package net.minecraft;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The list holds ten serializers, fewer than Minecraft's, so indices from method_12719 can differ
 * from the game's after the first few. Here nbt values are plain strings.
 */
public final class class_2943 {
    public static final class_2941<Byte> field_13319 = new class_2941<>("byte", Byte::parseByte);
    public static final class_2941<Integer> field_13327 = new class_2941<>("int", Integer::parseInt);
    public static final class_2941<Long> field_39965 = new class_2941<>("long", Long::parseLong);
    public static final class_2941<Float> field_13320 = new class_2941<>("float", Float::parseFloat);
    public static final class_2941<String> field_13326 = new class_2941<>("string", value -> value);
    public static final class_2941<class_2561> field_13317 = new class_2941<>("component", class_2561::method_43470);
    public static final class_2941<Optional<class_2561>> field_13325 = new class_2941<>("optional_component",
            value -> value.isEmpty() ? Optional.empty() : Optional.of(class_2561.method_43470(value)));
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean", Boolean::parseBoolean);
    public static final class_2941<String> field_13318 = new class_2941<>("nbt", value -> value);
    public static final class_2941<class_4050> field_18238 = new class_2941<>("pose",
            value -> class_4050.valueOf(value.toUpperCase(Locale.ROOT)));
    private static final List<class_2941<?>> ALL = List.of(field_13319, field_13327, field_39965, field_13320, field_13326,
            field_13317, field_13325, field_13323, field_13318, field_18238);

    private class_2943() {
    }

    public static int method_12719(class_2941<?> serializer) {
        return ALL.indexOf(serializer);
    }

    /** The serializer a typed `data` line names, e.g. "int" or "pose". */
    public static class_2941<?> byName(String name) {
        return ALL.stream().filter(serializer -> serializer.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown data type " + name));
    }
}
