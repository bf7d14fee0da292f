/*
 * Heartbeat body holding a device number as a hex string, carried as exactly 8 big-endian bytes.
 */
package com.veltanix.remoteinstruction.body;

import com.renbevik.common.ByteIO;
import com.renbevik.common.contract.IPacket;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * 心跳请求数据
 */
public class BeartBeatRequestBody implements IPacket {
    //编号（HEX字符串）
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public byte[] array() {
        ByteIO io=new ByteIO(size());
        byte[] bytes = new BigInteger(number,16).toByteArray();
        // toByteArray can add a sign byte, so longer results keep their low 8 bytes and shorter
        // ones are zero-padded on the left. For example, "1A2B" becomes six zero bytes, then 0x1A,
        // 0x2B.
        if (bytes.length > 8) {
            io.put(Arrays.copyOfRange(bytes, bytes.length - 8, bytes.length));
        } else {
            io.put(new byte[8 - bytes.length]);
            io.put(bytes);
        }
        return io.array();
    }

    @Override
    public void from(byte[] values) {
        ByteIO io=new ByteIO(values);
        // The bytes are read as unsigned and leading zeros are lost, so "00ab" comes back as "ab".
        number=new BigInteger(1, io.getBytes(8)).toString(16);
    }

    @Override
    public int size() {
        return 8;
    }
}
