/*
 * Frames an IPacket body for the wire: 2-byte header, command byte, 2-byte length, body, checksum
 * byte and tail byte. array() builds this layout and from() reads it back. from() fills the body
 * already set through the constructor or setBody, so that must happen before parsing a packet
 * whose length field is above zero.
 */
package com.veltanix.remoteinstruction;

import com.renbevik.common.ByteIO;
import com.renbevik.common.contract.IPacket;

public class RiPacket<T extends IPacket> {
    public final byte[] HEADER = {0x29, 0x29};
    public final byte TAIL = 0x0D;
    //头
    private byte[] header = new byte[2];
    //指令
    private byte command;
    //包长度
    public int packLength;
    //内容
    private T body;
    //校验
    private short xor;
    //尾
    private byte tail;

    public RiPacket() {
    }

    public RiPacket(T body) {
        this.body = body;
    }


    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public int getPackLength() {
        return packLength;
    }

    public void setPackLength(int packLength) {
        this.packLength = packLength;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public short getXor() {
        return xor;
    }

    public void setXor(short xor) {
        this.xor = xor;
    }

    public byte getTail() {
        return tail;
    }

    public void setTail(byte tail) {
        this.tail = tail;
    }

    private int size() {
        int result = body == null ? 0 : body.size();
        // For example, a 4-byte UniversalResponse body makes an 11-byte packet.
        return result + 7;//2个头+1个指令+2长度+1校验+1个尾=7
    }

    public void from(byte[] values) {
        ByteIO io = new ByteIO(values);
        this.header = io.getBytes(2);
        this.command = io.get();
        this.packLength = io.getUshort();
        // The length field counts the body plus 2, so a value of 6 reads a 4-byte body.
        if (packLength > 0) {
            body.from(io.getBytes(packLength - 2));
        }
        this.xor = io.getUbyte();
        this.tail = io.get();
    }

    public byte[] array() {
        byte[] result = new byte[size()];
        ByteIO io = new ByteIO(result);
        io.put(HEADER);
        io.put(command);
        if(body!=null){
            io.putUshort(body.size()+2);
        }else {
            io.putUshort(2);
        }

        if (body != null) {
            io.put(body.array());
        }
        // This only reserves the checksum slot; RiUtil.xor then writes the real value into this
        // second-to-last byte.
        io.putUbyte(xor);
        io.put(TAIL);
        RiUtil.xor(result);
        return io.array();
    }
}
