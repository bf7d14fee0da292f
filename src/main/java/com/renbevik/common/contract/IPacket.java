/*
 * Contract for a packet that converts to bytes, loads from bytes and reports its size.
 */
package com.renbevik.common.contract;

public interface IPacket {
    byte[] array();

    void from(byte[] data);

    int size();
}
