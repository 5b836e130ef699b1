// Stand-in for Minecraft's RegistryByteBuf: a growable byte buffer that payload codecs write to and read from.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private static final int MAX_STRING = 32767;
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    public int readableBytes() { return writeIndex - readIndex; }

    public void writeByte(int value) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(1) exceeds writerIndex(" + writeIndex + ")");
        return data[readIndex++];
    }

    public void writeBoolean(boolean value) { writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public void writeVarLong(long value) {
        for (; (value & ~0x7FL) != 0; value >>>= 7) writeByte((int) (value & 0x7F) | 0x80);
        writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            // Allows up to ten bytes, as Minecraft's var-long reader does.
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeVarInt(int value) { writeVarLong(value & 0xFFFFFFFFL); }

    /**
     * Reads up to ten bytes and keeps the low 32 bits, where Minecraft's var-int reader stops
     * after five bytes with a "VarInt too big" error.
     */
    public int readVarInt() { return (int) readVarLong(); }

    /** UTF-8 bytes led by their count as a var-int; at most 32767 characters, as Minecraft allows. */
    public void writeString(String text) {
        if (text.length() > MAX_STRING) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + MAX_STRING + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    public String readString() {
        int length = readVarInt();
        // Unlike Minecraft, the decoded text is not checked against 32767 characters afterwards;
        // only the byte count is checked, against three times that.
        if (length < 0 || length > MAX_STRING * 3 || length > readableBytes()) throw new IllegalStateException("Bad string length " + length + " with " + readableBytes() + " bytes left");
        String text = new String(data, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return text;
    }
}
