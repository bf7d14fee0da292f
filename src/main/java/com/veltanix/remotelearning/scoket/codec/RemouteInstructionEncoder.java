/*
 * Encodes each outgoing message by wrapping its byte array as-is into a buffer, adding no header
 * or length; no per-session state is kept, so dispose does nothing.
 */
package com.veltanix.remotelearning.scoket.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class RemouteInstructionEncoder implements ProtocolEncoder {
    @Override
    public void dispose(IoSession ioSession) throws Exception {

    }

    @Override
    public void encode(IoSession ioSession, Object o, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
        // A message that is not a byte[] fails this cast.
        protocolEncoderOutput.write(IoBuffer.wrap((byte[]) o));
    }
}
