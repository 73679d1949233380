// Stand-in for the game's FriendlyByteBuf: a byte buffer with var-ints and length-prefixed byte arrays.
package net.minecraft.network;

import java.util.Arrays;

public final class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    private void writeByte(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
    }

    private int readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") past end " + writeIndex);
        return data[readIndex++];
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength) {
            // Throws IllegalStateException where the game's buffer throws Netty's
            // DecoderException, so a handler catching that type misses it.
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) out[i] = (byte) readByte();
        return out;
    }
}
