/*
 * Converts between primitive integers and byte arrays in a chosen byte order, with overloads that
 * default to the platform's native order. Encoding masks off the low byte and shifts right,
 * filling the array from the end for big-endian and from the start for little-endian. Decoding
 * walks the array in the matching direction, shifting left and OR-ing in each byte with its sign
 * bits masked off. A final helper combines two byte pairs into one averaged 16-bit value.
 */
package com.dralatec.bf8.videoedit.utils;

import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * Read once at class load; every overload without an explicit order uses it.
     */
    public static boolean nativeBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    /**
     * Example: 0x1234 gives {0x12, 0x34} big-endian and {0x34, 0x12} little-endian. A negative
     * value keeps its two's-complement bytes, so -2 gives {0xFF, 0xFE} big-endian.
     */
    public static byte[] toBytes(short num, boolean bigEndian){
        byte[] bytes = new byte[2];
        int tempNum = num;
        if(bigEndian){
            for(int i=bytes.length-1;i>=0;--i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        } else {
            for(int i=0;i<bytes.length;++i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        }
        return bytes;
    }

    public static byte[] toBytes(int num, boolean bigEndian){
        byte[] bytes = new byte[4];
        int tempNum = num;
        if(bigEndian){
            for(int i=bytes.length-1;i>=0;--i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        } else {
            System.out.println(1);
            for(int i=0;i<bytes.length;++i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        }
        return bytes;
    }

    public static byte[] toBytes(long num, boolean bigEndian){
        byte[] bytes = new byte[8];
        long tempNum = num;
        if(bigEndian){
            for(int i=bytes.length-1;i>=0;--i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        } else {
            for(int i=0;i<bytes.length;++i){
                bytes[i] = (byte)(tempNum&0xFF);
                tempNum = tempNum>>8;
            }
        }
        return bytes;
    }

    /**
     * Accepts any length. An empty array gives 0, and bytes read before the last two are shifted
     * out by the cast to short. Example {0xFF, 0xFF} big-endian: 0xFF, then (short)0xFF00 = -256,
     * then OR 0xFF = -1.
     */
    public static short toShort(byte[] bytes, boolean bigEndian){
        short res = 0;
        if(bigEndian){
            for(int i=0;i<bytes.length;++i){
                res = (short) (res<<8);
                res |= bytes[i]&0xFF;
            }
        } else {
            for(int i=bytes.length-1;i>=0;--i){
                res = (short) (res<<8);
                res |= bytes[i]&0xFF;
            }
        }
        return res;
    }

    /**
     * A shorter array is not sign-extended, so {0xFF} gives 255. With more than four bytes, the
     * earliest-read bytes shift out of the int.
     */
    public static int toInt(byte[] bytes, boolean bigEndian){
        int res = 0;
        if(bigEndian){
            for(int i=0;i<bytes.length;++i){
                res = res<<8;
                res |= bytes[i]&0xFF;
            }
        } else {
            for(int i=bytes.length-1;i>=0;--i){
                res = res<<8;
                res |= bytes[i]&0xFF;
            }
        }
        return res;
    }

    public static long toLong(byte[] bytes, boolean bigEndian){
        long res = 0;
        if(bigEndian){
            for(int i=0;i<bytes.length;++i){
                res = res<<8;
                res |= bytes[i]&0xFF;
            }
        } else {
            for(int i=bytes.length-1;i>=0;--i){
                res = res<<8;
                res |= bytes[i]&0xFF;
            }
        }
        return res;
    }

    public static byte[] toBytes(int num){
        return toBytes(num, nativeBigEndian);
    }

    public static byte[] toBytes(short num){
        return toBytes(num, nativeBigEndian);
    }

    public static byte[] toBytes(long num){
        return toBytes(num, nativeBigEndian);
    }

    public static int toInt(byte[] bytes){
        return toInt(bytes, nativeBigEndian);
    }

    public static short toShort(byte[] bytes){
        return toShort(bytes, nativeBigEndian);
    }

    public static long toLong(byte[] bytes){
        return toLong(bytes, nativeBigEndian);
    }

    /**
     * Example: one = 0x12, two = 0x34 yields 0x1234 big-endian and 0x3412 little-endian.
     */
    public static short toShort(byte one, byte two, boolean bigEndian){
        short num;
        if(bigEndian){
            num = 0;
            num |= one&0xFF;
            num = (short) (num<<8);
            num |= two&0xFF;
        } else {
            num = 0;
            num |= two&0xFF;
            num = (short) (num<<8);
            num |= one&0xFF;
        }
        return num;
    }

    /**
     * Reads the bytes as two native-order 16-bit values and returns the bytes of their average.
     * Halving each before adding keeps the sum in range: 30000 and 30000 give 15000 + 15000 =
     * 30000, where a plain sum would exceed a short. Integer division truncates, so 3 and 3 give 1
     * + 1 = 2.
     */
    public static byte[] toBytes(byte one, byte two, byte three, byte four){
        short o = ByteUtils.toShort(one, two, ByteUtils.nativeBigEndian);
        short t = ByteUtils.toShort(three, four, ByteUtils.nativeBigEndian);
        short value = (short)(o/2 + t/2);
        return ByteUtils.toBytes(value, ByteUtils.nativeBigEndian);
    }
}
