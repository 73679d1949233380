// Stand-in for Minecraft's packet byte buffer (intermediary class_2540): varints and byte arrays
// written and read back in order.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
  private byte[] data = new byte[64];
  private int writer;
  private int reader;

  private void writeByte(int b) {
    if (writer == data.length) {
      data = Arrays.copyOf(data, data.length * 2);
    }
    data[writer++] = (byte) b;
  }

  private byte readByte() {
    if (reader >= writer) {
      throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writer + " bytes)");
    }
    return data[reader++];
  }

  public class_2540 method_10804(int value) {
    while ((value & ~0x7F) != 0) {
      writeByte((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    writeByte(value);
    return this;
  }

  public int method_10816() {
    int value = 0;
    for (int shift = 0; ; shift += 7) {
      if (shift >= 35) {
        throw new IllegalArgumentException("VarInt longer than 5 bytes");
      }
      byte b = readByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return value;
      }
    }
  }

  public class_2540 method_10813(byte[] bytes) {
    method_10804(bytes.length);
    for (byte b : bytes) {
      writeByte(b);
    }
    return this;
  }

  public byte[] method_10803(int maxLength) {
    int length = method_10816();
    // A too-long array throws IllegalArgumentException here, while Minecraft's buffer throws
    // Netty's DecoderException.
    if (length > maxLength) {
      throw new IllegalArgumentException("Byte array of " + length + " bytes, at most " + maxLength + " allowed");
    }
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) {
      bytes[i] = readByte();
    }
    return bytes;
  }

  public int readableBytes() {
    return writer - reader;
  }
}
