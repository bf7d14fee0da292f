/*
 * Reads and writes big-endian values over one ByteBuffer. The buffer is either a fresh zeroed
 * buffer of fixed size or a wrapper around the caller's array, in which case writes land in that
 * array. Unsigned getters widen each value to the next larger type by masking, and put methods
 * truncate. Every call advances one shared position, so reads and writes must follow the data
 * layout in order.
 */
package com.renbevik.common;

import java.nio.ByteBuffer;

/**
 * 大端字节读写（new ByteIO(byte[]) 直接读写该数组）
 */
public class ByteIO {
    private final ByteBuffer buffer;

    public ByteIO(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    public ByteIO(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public byte get() {
        return buffer.get();
    }

    public byte[] getBytes(int length) {
        byte[] result = new byte[length];
        buffer.get(result);
        return result;
    }

    public short getUbyte() {
        // Masking with 0xFF turns byte -1 into 255 instead of keeping it negative.
        return (short) (buffer.get() & 0xFF);
    }

    public int getUshort() {
        return buffer.getShort() & 0xFFFF;
    }

    public long getUint() {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    public byte[] getRemaining() {
        return getBytes(buffer.remaining());
    }

    public void put(byte value) {
        buffer.put(value);
    }

    public void put(byte[] values) {
        buffer.put(values);
    }

    public void putUbyte(short value) {
        buffer.put((byte) value);
    }

    public void putUshort(int value) {
        buffer.putShort((short) value);
    }

    public void putUint(long value) {
        // Only the low 32 bits are kept, so 0x100000001L is written as 1.
        buffer.putInt((int) value);
    }

    /**
     * Returns the backing array itself, not a copy, including any bytes not yet written.
     */
    public byte[] array() {
        return buffer.array();
    }
}
