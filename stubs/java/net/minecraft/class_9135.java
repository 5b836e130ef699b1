// Stand-in for Minecraft's PacketCodecs: the codecs and the list transformer the payloads use.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class class_9135 {
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::writeBoolean, class_9129::readBoolean);
    public static final class_9139<class_9129, Long> field_48551 = class_9139.of(class_9129::writeVarLong, class_9129::readVarLong);

    private class_9135() {
    }

    /** Turns a codec into one for a list of at most {@code max} entries: more throws, on encode and on decode. */
    public static <B extends class_9129, V> Function<class_9139<B, V>, class_9139<B, List<V>>> method_58000(int max) {
        return codec -> class_9139.of((buf, list) -> {
            checkSize(list.size(), max);
            buf.writeVarInt(list.size());
            list.forEach(value -> codec.encode(buf, value));
        }, buf -> {
            int size = checkSize(buf.readVarInt(), max);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    private static int checkSize(int size, int max) {
        // Throws IllegalStateException; Minecraft throws Netty's EncoderException or
        // DecoderException instead.
        if (size < 0 || size > max) throw new IllegalStateException(size + " elements exceeded max size of: " + max);
        return size;
    }
}
