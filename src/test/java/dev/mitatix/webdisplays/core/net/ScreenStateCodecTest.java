/*
 * Round-trips ScreenState values through ScreenStateCodec.write and read over data streams and
 * checks the VarInt byte layout. A wrong version byte, a length too large or negative, a VarInt
 * that never ends and a cut-off stream must each be refused.
 */
package dev.mitatix.webdisplays.core.net;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ScreenStateCodecTest {

    private static byte[] encode(ScreenState s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ScreenStateCodec.write(s, new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static ScreenState decode(byte[] b) throws IOException {
        return ScreenStateCodec.read(new DataInputStream(new ByteArrayInputStream(b)));
    }

    @Test
    void roundTrip() throws IOException {
        // A non-ASCII character in the URL must survive the round trip.
        ScreenState owned = new ScreenState("https://exemple.fr/café", 3.5F, 2F, ScreenFacing.EAST,
                ScreenMode.IMAGE, true, 70, UUID.randomUUID(), true);
        assertEquals(owned, decode(encode(owned)));
        // A 2048-character URL is accepted, while a length of 8193 is refused below.
        ScreenState plain = ScreenState.DEFAULT.withFacing(ScreenFacing.UP).withUrl("x".repeat(2048));
        assertEquals(plain, decode(encode(plain)));
    }

    @Test
    void varIntLayout() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ScreenStateCodec.writeVarInt(new DataOutputStream(bytes), 300);
        // 300 is 0x12C. Its low seven bits 0x2C plus the continuation bit give 0xAC, then 300 >> 7
        // = 2.
        assertArrayEquals(new byte[] {(byte) 0xAC, 0x02}, bytes.toByteArray());
        bytes.reset();
        ScreenStateCodec.writeVarInt(new DataOutputStream(bytes), -1);
        // -1 is written as an unsigned 32-bit value at seven bits per byte, so it takes five
        // bytes.
        assertEquals(5, bytes.size());
        assertEquals(-1, ScreenStateCodec.readVarInt(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    }

    @Test
    void refusesForeignOrCorruptStreams() throws IOException {
        byte[] good = encode(ScreenState.DEFAULT.withUrl("https://a.b/"));

        byte[] version = good.clone();
        // The first byte is the format version, and a valid stream starts with 1.
        version[0] = 2;
        assertThrows(IOException.class, () -> decode(version));
        // URL length 8193, then -1 (5-byte VarInt), then a VarInt that never ends.
        assertThrows(IOException.class, () -> decode(new byte[] {1, (byte) 0x81, 0x40}));
        assertThrows(IOException.class, () -> decode(new byte[] {1, -1, -1, -1, -1, 0x0F}));
        assertThrows(IOException.class, () -> decode(new byte[] {1, -1, -1, -1, -1, -1, 0}));
        // Dropping the last byte leaves the reader short, which must surface as EOFException.
        assertThrows(EOFException.class, () -> decode(Arrays.copyOf(good, good.length - 1)));
    }
}
