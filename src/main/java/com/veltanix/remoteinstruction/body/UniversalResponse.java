/*
 * Fixed 4-byte reply body: the checksum of the answered packet, its command's main class and
 * subclass, and a result byte. array and from write and read these in that order.
 */
package com.veltanix.remoteinstruction.body;

import com.renbevik.common.ByteIO;
import com.renbevik.common.contract.IPacket;

/**
 * 通用应答数据
 */
public class UniversalResponse implements IPacket{
    //被回应的校验和
    private byte bwjyh;
    //指令所属主类
    private byte zxl;
    //指令所属子类
    private byte zzxl;
    //0:成功。 1:失败
    private byte result;

    public byte getBwjyh() {
        return bwjyh;
    }

    public void setBwjyh(byte bwjyh) {
        this.bwjyh = bwjyh;
    }

    public byte getZxl() {
        return zxl;
    }

    public void setZxl(byte zxl) {
        this.zxl = zxl;
    }

    public byte getZzxl() {
        return zzxl;
    }

    public void setZzxl(byte zzxl) {
        this.zzxl = zzxl;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    @Override
    public byte[] array() {
        ByteIO io=new ByteIO(size());
        io.put(bwjyh);
        io.put(zxl);
        io.put(zzxl);
        io.put(result);
        return io.array();
    }

    @Override
    public void from(byte[] values) {
        ByteIO io=new ByteIO(values);
        // Bytes are taken as-is, so any received value above 0x7F reads as a negative Java byte.
        bwjyh=io.get();
        zxl=io.get();
        zzxl=io.get();
        result=io.get();
    }

    @Override
    public int size() {
        return 4;
    }
}
