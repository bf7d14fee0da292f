/*
 * Provides static helpers that fill an array and copy bytes into or out of a circular buffer. Each
 * copy advances its index modulo the buffer size and returns it for the caller to keep.
 */
package lannonor.com.jslc.tool;

/**
 * 蓝牙发送环形缓冲区的字节操作
 */
public class BLEByteTool {

    /**
     * 数组全部填充为同一个值
     */
    public static byte[] setByteArray(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
        return array;
    }

    /**
     * 从环形缓冲区读取len个字节到dst（从dstOffset开始），返回新的读取位置
     */
    public static int LoopBufferCopyR(byte[] dst, byte[] loopBuffer, int len, int indexR, int bufferSize, int dstOffset) {
        // Nothing is checked, so the caller must ensure len bytes are there and dst has room; size
        // 8, indexR 6, len 4 reads 6, 7, 0, 1 and returns 2.
        for (int i = 0; i < len; i++) {
            dst[dstOffset + i] = loopBuffer[indexR];
            indexR = (indexR + 1) % bufferSize;
        }
        return indexR;
    }

    /**
     * 把src的len个字节写入环形缓冲区，返回新的写入位置
     */
    public static int LoopBufferCopyS(byte[] loopBuffer, byte[] src, int len, int indexW, int bufferSize) {
        // This can overwrite bytes not yet read, so callers must track free space.
        for (int i = 0; i < len; i++) {
            loopBuffer[indexW] = src[i];
            indexW = (indexW + 1) % bufferSize;
        }
        return indexW;
    }
}
