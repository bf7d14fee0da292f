/*
 * Six-byte date and time in which each field stores its decimal digits read as hex, so minute "59"
 * is the byte 0x59. parse builds it from "yy-MM-dd HH:mm:ss" text, array and from write and read
 * the six bytes, and toString prints the digits back after a "20" prefix.
 */
package com.veltanix.remoteinstruction.body;

import com.renbevik.common.ByteIO;

/**
 * Gps时间数据
 */
public class GpsTime {
    //年
    private short year;
    //月
    private byte month;
    //日
    private byte day;
    //时
    private byte hour;
    //分
    private byte minute;
    //秒
    private byte second;

    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(byte second) {
        this.second = second;
    }

    public void from(byte[] values) {
        ByteIO io = new ByteIO(values);
        // The year is one byte on the wire, read unsigned, so only its last two digits survive.
        year = io.getUbyte();
        month = io.get();
        day = io.get();
        hour = io.get();
        minute = io.get();
        second = io.get();
    }

    public byte[] array() {
        ByteIO io = new ByteIO(size());
        io.putUbyte(year);
        io.put(month);
        io.put(day);
        io.put(hour);
        io.put(minute);
        io.put(second);
        return io.array();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(20);
        // Hex output is not zero-padded, so year 0x20, month 0x02 and day 0x05 print as
        // "2020-2-5".
        builder.append("20")
                .append(Integer.toHexString(year & 0xFF)).append("-")
                .append(Integer.toHexString(month & 0xFF)).append("-")
                .append(Integer.toHexString(day & 0xFF)).append(" ")
                .append(Integer.toHexString(hour & 0xFF)).append(":")
                .append(Integer.toHexString(minute & 0xFF)).append(":")
                .append(Integer.toHexString(second & 0xFF));
        return builder.toString();
    }

    public static GpsTime parse(String date) {
        if(date==null||date.isEmpty()){
            return new GpsTime();
        }
        GpsTime result = new GpsTime();
        //20-02-02 00:00:00
        String[] array = date.split(" ");
        String[] dates = array[0].split("-", 3);
        String[] times = array[1].split(":", 3);
        String year = dates[0];
        // A four-digit year keeps its last two digits, so "2020" and "20" both give 0x20.
        if (year.length() == 4) {
            //2020-02-02
            result.setYear(Short.parseShort(year.substring(2), 16));
        } else {
            //20-02-02
            result.setYear(Short.parseShort(year, 16));
        }
        result.setMonth(Byte.parseByte(dates[1], 16));
        result.setDay(Byte.parseByte(dates[2], 16));
        result.setHour(Byte.parseByte(times[0], 16));
        result.setMinute(Byte.parseByte(times[1], 16));
        // A blank seconds part leaves second at 0.
        if (times[2].trim().length() > 0) {
            result.setSecond(Byte.parseByte(times[2], 16));
        }
        return result;

    }

    public int size() {
        return 6;
    }
}
