/*
 * XOR checksum over every byte except the last two, which are the checksum slot and the tail. xor
 * stores the result in that slot; getXor only returns it for comparison.
 */
package com.veltanix.remoteinstruction;

public class RiUtil {
    public static void xor(byte[] data) {
        byte xor = data[0];
        for (int i = 1; i < data.length - 2; i++) {
            xor ^= data[i];
        }
        data[data.length - 2] = xor;
    }
    public static byte getXor(byte[] data) {
        byte xor = data[0];
        for (int i = 1; i < data.length - 2; i++) {
            xor ^= data[i];
        }
        return xor;
    }
}
