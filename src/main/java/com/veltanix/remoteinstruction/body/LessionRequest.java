/*
 * Exam request body with these fields in order: 8-byte hex number, 18-byte person number, 4-byte
 * unsigned lession number, 6-byte GpsTime, 5-byte code, one length byte, UTF-8 content, and a
 * token that fills the rest. array and from walk the fields in this order. size adds the fixed 42
 * bytes to the encoded lengths of the content and token.
 */
package com.veltanix.remoteinstruction.body;

import com.renbevik.common.ByteIO;
import com.renbevik.common.Charsets;
import com.renbevik.common.contract.IPacket;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * 考试请求数据
 */
public class LessionRequest implements IPacket {
    //编号（HEX字符串）
    private String number;
    //考生编号
    private byte[] personNumber = new byte[18];
    //成绩编号
    private long lessionNumber;
    //考试代码
    public byte[] lessionCode = new byte[5];
    //考试时间|20-02-02 00:00:00
    private GpsTime gpstime;
    //考试内容大小
    private short learnContentSize;
    private String learnContent;
    private String token;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public byte[] getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(byte[] personNumber) {
        this.personNumber = personNumber;
    }

    public long getLessionNumber() {
        return lessionNumber;
    }

    public void setLessionNumber(long lessionNumber) {
        this.lessionNumber = lessionNumber;
    }

    public byte[] getLessionCode() {
        return lessionCode;
    }

    public void setLessionCode(byte[] lessionCode) {
        this.lessionCode = lessionCode;
    }

    public GpsTime getGpstime() {
        return gpstime;
    }

    public void setGpstime(GpsTime gpstime) {
        this.gpstime = gpstime;
    }

    public short getLearnContentSize() {
        return learnContentSize;
    }

    public void setLearnContentSize(short learnContentSize) {
        this.learnContentSize = learnContentSize;
    }

    public String getLearnContent() {
        return learnContent;
    }

    public void setLearnContent(String learnContent) {
        this.learnContent = learnContent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public byte[] array() {
        ByteIO io = new ByteIO(size());
        // A sign byte from toByteArray is trimmed and short values get leading zeros, which keeps
        // this field at 8 bytes.
        byte[] bytes = new BigInteger(number,16).toByteArray();
        if (bytes.length > 8) {
            io.put(Arrays.copyOfRange(bytes, bytes.length - 8, bytes.length));
        } else {
            io.put(new byte[8 - bytes.length]);
            io.put(bytes);
        }
        // personNumber and lessionCode are copied as given, so they must be 18 and 5 bytes long to
        // fit the buffer that size allocated.
        io.put(personNumber);
        io.putUint(lessionNumber);
        io.put(gpstime.array());
        io.put(lessionCode);
        // The stored learnContentSize is written, not measured, so it must equal the UTF-8 byte
        // length of learnContent, at most 255. Otherwise from splits content and token at the
        // wrong place.
        io.putUbyte(learnContentSize);
        if (learnContent != null) {
            io.put(learnContent.getBytes(Charsets.UTF8));
        }
        if (token != null) {
            // The token uses the default charset here, in size and in from, so all three agree.
            io.put(token.getBytes());
        }
        return io.array();
    }

    @Override
    public void from(byte[] values) {
        ByteIO io = new ByteIO(values);
        number = new BigInteger(1, io.getBytes(8)).toString(16);
        personNumber = io.getBytes(18);
        lessionNumber = io.getUint();
        gpstime = new GpsTime();
        gpstime.from(io.getBytes(6));
        lessionCode = io.getBytes(5);
        learnContentSize = io.getUbyte();
        if (learnContentSize > 0) {
            learnContent = new String(io.getBytes(learnContentSize), Charsets.UTF8);
        }
        if (io.hasRemaining()) {
            // The token has no length byte; it is whatever follows the content.
            token = new String(io.getRemaining());
        }
    }

    @Override
    public int size() {
        int contentLength = learnContent == null ? 0 : learnContent.getBytes(Charsets.UTF8).length;
        int tokenLength = token == null ? 0 : token.getBytes().length;
        // For example, content "ab" and token "xyz" give 42 + 2 + 3 = 47 bytes.
        return 8 + 18 + 4 + 6 + 5 + 1 + contentLength + tokenLength;
    }
}
