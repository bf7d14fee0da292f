/*
 * Single-byte command codes for remote-instruction packets, one per message kind.
 */
package com.veltanix.remoteinstruction;

/**
 * 异地指挥指令定义
 */
public class RiCommands {
	public static final byte heartBeat=0x11;//服务端心跳
	public static final byte lessionRequest=0x10;//远程考核请求与结果上报
	public static final byte universalResponse=0x21;//通用应答
}
