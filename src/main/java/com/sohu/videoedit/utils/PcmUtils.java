/*
 * Converts between byte pairs and signed 16-bit samples; mixToMono chains bytesToShort, an average
 * and shortToBytes.
 */
package com.sohu.videoedit.utils;

/**
 * 16-bit PCM sample helpers.
 */
public class PcmUtils {

    /**
     * Joins two bytes into one sample. With bigEndian false, one is the low byte, so (0x34, 0x12)
     * gives 0x1234.
     */
    public static short bytesToShort(byte one, byte two, boolean bigEndian) {
        int high = bigEndian ? one : two;
        int low = bigEndian ? two : one;
        // Masking with 0xFF stops a byte's sign extension: a byte of 0xFF would otherwise become
        // -1 and set every high bit. With bigEndian true, (0x12, 0x34) gives 0x1234.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /**
     * Splits one sample into two bytes, low byte first when bigEndian is false.
     */
    public static byte[] shortToBytes(short value, boolean bigEndian) {
        byte low = (byte) (value & 0xFF);
        byte high = (byte) ((value >> 8) & 0xFF);
        return bigEndian ? new byte[]{high, low} : new byte[]{low, high};
    }

    /**
     * Averages a little-endian stereo frame (left low, left high, right low, right high) into one
     * little-endian mono sample. Each side is halved before adding, so the sum cannot overflow.
     */
    public static byte[] mixToMono(byte leftLow, byte leftHigh, byte rightLow, byte rightHigh) {
        short left = bytesToShort(leftLow, leftHigh, false);
        short right = bytesToShort(rightLow, rightHigh, false);
        // Integer division rounds each side toward zero, so 3 and 3 mix to 2; the extremes -32768
        // and -32768 give exactly -32768.
        return shortToBytes((short) (left / 2 + right / 2), false);
    }
}
