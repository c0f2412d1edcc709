package com.valdanix.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for the platform's common byte helper. */
public class ByteUtils {
    /** The byte read as unsigned, 0..255. */
    public static int toInt(byte b) {
        return b & 0xFF;
    }

    public static byte[] getBytes(short value, ByteOrder order) {
        return ByteBuffer.allocate(2).order(order).putShort(value).array();
    }

    public static byte[] getBytes(float value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putFloat(value).array();
    }
}
