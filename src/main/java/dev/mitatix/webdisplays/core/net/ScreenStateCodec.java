/*
 * Serializes a ScreenState to a DataOutput and back, with read consuming fields in exactly the
 * order write produces them: version byte, varint-prefixed UTF-8 URL, width and height floats,
 * facing, mode and volume bytes, a flags byte, then the owner UUID only when its flag is set. read
 * rejects any other version, and any URL length outside 0..8192 bytes, before allocating. Varints
 * hold 7 bits per byte, low bits first, with the high bit marking that more bytes follow.
 */
package dev.mitatix.webdisplays.core.net;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Codec binaire d'un {@link ScreenState}.
 * <p>
 * {@link #FORMAT_VERSION} fait rejeter un flux d'une version differente
 * plutot que de le charger a faux.
 */
public final class ScreenStateCodec {
    /** Tout changement de layout ecrit ici DOIT incrementer cette valeur */
    public static final int FORMAT_VERSION = 1;

    /**
     * Distinct bits let the three booleans share one byte, and a null owner costs no UUID bytes.
     */
    private static final int FLAG_KEEP_ASPECT = 1;
    private static final int FLAG_KEEP_ALIVE = 2;
    private static final int FLAG_HAS_OWNER = 4;

    /** Garde-fou contre une longueur d'URL demesuree */
    private static final int MAX_URL_BYTES = 8192;

    private ScreenStateCodec() {}

    public static void write(ScreenState state, DataOutput out) throws IOException {
        out.writeByte(FORMAT_VERSION);
        byte[] url = state.url().getBytes(StandardCharsets.UTF_8);
        writeVarInt(out, url.length);
        out.write(url);
        out.writeFloat(state.width());
        out.writeFloat(state.height());
        out.writeByte(state.facing().index());
        out.writeByte(state.mode().ordinal());
        // writeByte keeps only the low 8 bits, and read returns them as an unsigned 0..255 value.
        out.writeByte(state.volume());

        int flags = 0;
        if (state.keepAspectRatio()) {
            flags |= FLAG_KEEP_ASPECT;
        }
        if (state.keepAlive()) {
            flags |= FLAG_KEEP_ALIVE;
        }
        if (state.owner() != null) {
            flags |= FLAG_HAS_OWNER;
        }
        out.writeByte(flags);
        // Must match the flag set above, since read consumes the 16 UUID bytes based on
        // FLAG_HAS_OWNER alone.
        if (state.owner() != null) {
            out.writeLong(state.owner().getMostSignificantBits());
            out.writeLong(state.owner().getLeastSignificantBits());
        }
    }

    public static ScreenState read(DataInput in) throws IOException {
        int version = in.readUnsignedByte();
        if (version != FORMAT_VERSION) {
            throw new IOException("Format d'ecran inconnu : " + version
                    + " (attendu " + FORMAT_VERSION + "). Le client et le serveur n'ont pas la meme version du mod.");
        }
        int urlLength = readVarInt(in);
        // A varint with bit 31 set decodes as negative, so the first test rejects it before any
        // array is allocated.
        if (urlLength < 0 || urlLength > MAX_URL_BYTES) {
            throw new IOException("URL trop longue : " + urlLength + " octets");
        }
        byte[] url = new byte[urlLength];
        in.readFully(url);

        float width = in.readFloat();
        float height = in.readFloat();
        ScreenFacing facing = ScreenFacing.byIndex(in.readUnsignedByte());
        ScreenMode mode = ScreenMode.byIndex(in.readUnsignedByte());
        int volume = in.readUnsignedByte();
        int flags = in.readUnsignedByte();
        UUID owner = null;
        if ((flags & FLAG_HAS_OWNER) != 0) {
            owner = new UUID(in.readLong(), in.readLong());
        }
        return new ScreenState(
                new String(url, StandardCharsets.UTF_8),
                width,
                height,
                facing,
                mode,
                (flags & FLAG_KEEP_ASPECT) != 0,
                volume,
                owner,
                (flags & FLAG_KEEP_ALIVE) != 0);
    }

    static void writeVarInt(DataOutput out, int value) throws IOException {
        // Example: 300 writes 0xAC (low bits 0x2C plus the continuation bit) and then 0x02; a
        // negative value takes five bytes because >>> shifts in zeros.
        while ((value & ~0x7F) != 0) {
            out.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.writeByte(value);
    }

    static int readVarInt(DataInput in) throws IOException {
        int value = 0;
        // Five bytes (shifts 0 to 28) cover 32 bits, and a fifth byte that still has its
        // continuation bit set ends in the exception.
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("VarInt trop long");
    }
}
