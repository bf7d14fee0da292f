/*
 * Splits a cumulative MINA byte stream into frames made of two consecutive 0x29 bytes, a command
 * byte, a two-byte unsigned body length, then that many body bytes. Each complete frame, header
 * included, is emitted as one byte array. Incomplete data is rewound to the mark, so
 * CumulativeProtocolDecoder retries when more bytes arrive.
 */
package com.veltanix.remotelearning.scoket.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class RemouteInstructionDecoder extends CumulativeProtocolDecoder {
    private int mBufferSize;
   public RemouteInstructionDecoder(int bufferSize) {
       mBufferSize=bufferSize;
   }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        in.mark(); // 调用IoBuffer的mark()，标记开始读取位置
        byte b;
        IoBuffer dst = IoBuffer.allocate(mBufferSize);
        dst.setAutoExpand(true);
        int sumLen=0;
        int headerBytes=0;
        boolean singleFinish=false;
        byte command;
        // 查找两个连续的0x29作为报文头
        while (in.remaining()>0){
            b=in.get();
            // A non-0x29 byte while no header byte is pending is dropped, so noise before the
            // header is skipped.
            if (b==0x29){
                headerBytes++;
                dst.put(b);
                if (headerBytes==2){
                    break;
                }
            }else {
                if (headerBytes==1){
                    // 单个0x29不是报文头，重新查找
                    dst.clear();
                    headerBytes=0;
                }
            }
        }
        if (in.remaining()>0){
            command=in.get();
            dst.put(command);
        }
        // 报文体长度
        if (in.remaining()==1){
            in.reset(); // 长度只到一个字节，等待后续数据
            return false;
        }
        if (in.remaining()>0){
            // Read in the buffer's byte order, big-endian by default, so bytes 00 03 give a body
            // length of 3.
            sumLen=in.getUnsignedShort();
            dst.putUnsignedShort(sumLen);
        }
       while (in.remaining()>0){
           // If fewer body bytes are present than needed, one is copied and the loop repeats until
           // input runs out; singleFinish stays false and the mark is restored below.
           if (in.limit()-in.position()<sumLen){
               dst.put(in.get());
               continue;
           }
           for (int i=0;i<sumLen;i++){
               dst.put(in.get());
           }
           singleFinish=true;
           break;
       }
       if (singleFinish){
            dst.flip();
            byte[] content = new byte[dst.limit()];
           dst.get(content);
            // Example: 29 29 05 00 03 AA BB CC is written as one 8-byte array.
            out.write(content);
            if (in.remaining() > 0) {
                // 如果buffe内还有可读的数据，则返回true，让父类再次调用doDecode
                return true;
            }
            return false;// 读取Buffer完成
        }
        in.reset();
        // 如果条件不满足，则执行IoBuffer的reset()
        return false;
    }
}
