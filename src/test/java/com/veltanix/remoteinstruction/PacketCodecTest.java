/*
 * Round-trip tests for the remote-instruction packet framing. frame wraps a body in an RiPacket
 * with a command and takes its bytes, and readBack parses those bytes into an empty body of the
 * same type while checking the frame's fixed parts. Further tests push encoded frames through the
 * MINA encoder and a decoder fed in uneven pieces with noise in front, and pin one heartbeat frame
 * byte for byte.
 */
package com.veltanix.remoteinstruction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renbevik.common.contract.IPacket;
import com.veltanix.remoteinstruction.body.BeartBeatRequestBody;
import com.veltanix.remoteinstruction.body.GpsTime;
import com.veltanix.remoteinstruction.body.LessionRequest;
import com.veltanix.remoteinstruction.body.UniversalResponse;
import com.veltanix.remotelearning.scoket.codec.RemouteInstructionDecoder;
import com.veltanix.remotelearning.scoket.codec.RemouteInstructionEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PacketCodecTest {

    static <T extends IPacket> byte[] frame(byte command, T body) {
        RiPacket<T> packet = new RiPacket<>(body);
        packet.setCommand(command);
        return packet.array();
    }

    /** Reads a frame back into a packet whose body is {@code empty}, checking header, length, checksum and tail. */
    static <T extends IPacket> T readBack(byte[] frame, byte command, T empty) {
        RiPacket<T> packet = new RiPacket<>(empty);
        packet.from(frame);
        assertArrayEquals(packet.HEADER, packet.getHeader());
        assertEquals(command, packet.getCommand());
        // The length field must equal the whole frame length minus five, and the check byte must
        // match RiUtil.getXor over the same frame, masked to an unsigned value for the comparison.
        assertEquals(frame.length - 5, packet.getPackLength());
        assertEquals(RiUtil.getXor(frame) & 0xFF, packet.getXor());
        assertEquals(0x0D, packet.getTail());
        return packet.getBody();
    }

    static LessionRequest lesson(String content) {
        LessionRequest request = new LessionRequest();
        request.setNumber("a1b2c3d4e5");
        request.setPersonNumber("11010119900307123X".getBytes(StandardCharsets.US_ASCII));
        // Above Integer.MAX_VALUE, so this value reads back unchanged only if the field is not
        // read as a signed int.
        request.setLessionNumber(3000000000L);
        request.setGpstime(GpsTime.parse("2020-02-02 12:30:45"));
        request.setLessionCode("K2001".getBytes(StandardCharsets.US_ASCII));
        // The size counts UTF-8 bytes, not characters: the eight characters of the first test's
        // content take 3 bytes each, 8 × 3 = 24, as asserted there.
        request.setLearnContentSize((short) content.getBytes(StandardCharsets.UTF_8).length);
        request.setLearnContent(content);
        request.setToken("tok-7f3e");
        return request;
    }

    @Test
    public void framesAndReadsBackEachPacketType() {
        BeartBeatRequestBody beat = new BeartBeatRequestBody();
        beat.setNumber("1380013800");
        assertEquals("1380013800", readBack(frame(RiCommands.heartBeat, beat), RiCommands.heartBeat, new BeartBeatRequestBody()).getNumber());

        byte[] lessonFrame = frame(RiCommands.lessionRequest, lesson("科目二：倒车入库"));
        LessionRequest read = readBack(lessonFrame, RiCommands.lessionRequest, new LessionRequest());
        assertEquals("a1b2c3d4e5", read.getNumber());
        assertEquals("11010119900307123X", new String(read.getPersonNumber(), StandardCharsets.US_ASCII));
        assertEquals(3000000000L, read.getLessionNumber());
        // GpsTime prints month and day without leading zeros, so the expected text differs from
        // the one parsed.
        assertEquals("2020-2-2 12:30:45", read.getGpstime().toString());
        assertEquals("K2001", new String(read.getLessionCode(), StandardCharsets.US_ASCII));
        assertEquals(24, read.getLearnContentSize());
        assertEquals("科目二：倒车入库", read.getLearnContent());
        assertEquals("tok-7f3e", read.getToken());

        UniversalResponse answer = new UniversalResponse();
        // The response carries the byte just before the lesson frame's last byte, and zxl carries
        // the request's command; zzxl is left unset and reads back as 0.
        answer.setBwjyh(lessonFrame[lessonFrame.length - 2]);
        answer.setZxl(RiCommands.lessionRequest);
        answer.setResult((byte) 1);
        UniversalResponse back = readBack(frame(RiCommands.universalResponse, answer), RiCommands.universalResponse, new UniversalResponse());
        assertEquals(lessonFrame[lessonFrame.length - 2], back.getBwjyh());
        assertEquals(RiCommands.lessionRequest, back.getZxl());
        assertEquals(0, back.getZzxl());
        assertEquals(1, back.getResult());
    }

    @Test
    public void numbersOfSevenToNineEncodedBytesFillEightAndTextMayBeUnset() {
        LessionRequest seven = lesson("科目一");
        // Fourteen digits instead of the ten used elsewhere; the number and the person number must
        // both still read back whole.
        seven.setNumber("11223344556677");
        LessionRequest read = readBack(frame(RiCommands.lessionRequest, seven), RiCommands.lessionRequest, new LessionRequest());
        assertEquals("11223344556677", read.getNumber());
        assertEquals("11010119900307123X", new String(read.getPersonNumber(), StandardCharsets.US_ASCII));

        BeartBeatRequestBody beat = new BeartBeatRequestBody();
        // A sixteen-digit number with a leading 8 must also survive the round trip.
        beat.setNumber("8000000000000001");
        assertEquals("8000000000000001", readBack(frame(RiCommands.heartBeat, beat), RiCommands.heartBeat, new BeartBeatRequestBody()).getNumber());

        LessionRequest bare = lesson("");
        // With content and token null, encoding must not fail, the lesson code must still read
        // back, and the token comes back null.
        bare.setLearnContent(null);
        bare.setToken(null);
        LessionRequest back = readBack(frame(RiCommands.lessionRequest, bare), RiCommands.lessionRequest, new LessionRequest());
        assertEquals("K2001", new String(back.getLessionCode(), StandardCharsets.US_ASCII));
        assertEquals(null, back.getToken());
    }

    @Test
    public void decoderCutsEncodedFramesOutOfANoisySplitStream() throws Exception {
        byte[] first = frame(RiCommands.lessionRequest, lesson("夜间灯光模拟"));
        UniversalResponse answer = new UniversalResponse();
        answer.setBwjyh(first[first.length - 2]);
        byte[] second = frame(RiCommands.universalResponse, answer);

        ProtocolCodecSession session = new ProtocolCodecSession();
        // like a TCP socket: reads may end anywhere, so MINA keeps what the decoder left for the next read
        session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class, IoSessionConfig.class, Object.class));
        RemouteInstructionEncoder encoder = new RemouteInstructionEncoder();
        // The encoder takes the framed byte arrays and writes IoBuffers to the session's encoder
        // queue, which the loop below drains into one stream after the noise.
        encoder.encode(session, first, session.getEncoderOutput());
        encoder.encode(session, second, session.getEncoderOutput());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(new byte[]{0x05, 0x29, 0x0D, 0x07}); // noise, with a lone header byte
        for (Object written : session.getEncoderOutputQueue()) {
            IoBuffer buffer = (IoBuffer) written;
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            stream.write(bytes);
        }
        byte[] all = stream.toByteArray();

        RemouteInstructionDecoder decoder = new RemouteInstructionDecoder(64);
        // With four noise bytes first, 5 ends one byte into the first frame, 12 ends inside its
        // body, the next two cuts end three and four bytes into the second frame, and the last
        // ends the stream.
        int[] cuts = {5, 12, 4 + first.length + 3, 4 + first.length + 4, all.length}; // inside a header, a body, before and inside a length
        int from = 0;
        for (int cut : cuts) {
            // Each piece is wrapped on its own, so the decoder must keep a partial frame in the
            // session until a later piece completes it.
            decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(all, from, cut)), session.getDecoderOutput());
            from = cut;
        }
        // Exactly two frames come out, byte for byte what frame produced and in order, so the
        // noise is dropped and nothing is emitted twice.
        assertEquals(2, session.getDecoderOutputQueue().size());
        assertArrayEquals(first, (byte[]) session.getDecoderOutputQueue().poll());
        assertArrayEquals(second, (byte[]) session.getDecoderOutputQueue().poll());
    }

    @Test
    public void heartbeatFrameHasBigEndianLengthAndXorChecksum() {
        BeartBeatRequestBody beat = new BeartBeatRequestBody();
        beat.setNumber("1380013800");
        // Spelled out byte for byte, so any change the encoder makes to field order, byte order or
        // check byte fails this test.
        byte[] expected = {0x29, 0x29, 0x11, 0x00, 0x0A, 0, 0, 0, 0x13, (byte) 0x80, 0x01, 0x38, 0x00, (byte) 0xB1, 0x0D};
        assertArrayEquals(expected, frame(RiCommands.heartBeat, beat));
    }
}
