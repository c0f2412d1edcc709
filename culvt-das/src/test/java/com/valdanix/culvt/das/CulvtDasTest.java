/*
 * Boots the culvert device access service and checks its wire protocol through the resolver and
 * server beans. Device frames decode into a connection message followed by a typed message. Cloud
 * commands encode into frames. A TCP byte stream is cut into frames by their little-endian length,
 * and texts are read as GB2312. Frames built here carry the fixed TIME, so decoded times compare
 * exactly, while encoded frames carry the current time and are compared around those bytes.
 */
package com.valdanix.culvt.das;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.valdanix.culvt.common.protocol.MsgCodes;
import com.valdanix.culvt.common.protocol.MsgParams;
import com.valdanix.das.common.ByteUtil;
import com.valdanix.das.common.DateUtil;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceDataMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.TooLongFrameException;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = CulvtDasApplication.class)
class CulvtDasTest {

    /** Device D001 reports 1.5 m at 2026-12-17 18:30:00. */
    static final String EXAMPLE = "01 80 0F 00 04 44 30 30 31 1A 0C 11 12 1E 00 00 00 C0 3F";
    /**
     * Built in the system zone, as the codec and DateUtil read and write frame times, so the
     * comparisons hold in any zone the tests run in.
     */
    static final long TIME = LocalDateTime.of(2026, 12, 17, 18, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    @Autowired
    MsgResolver resolver;

    @Autowired
    Server server;

    /**
     * Takes two-digit hex values separated by single spaces; values above 7F wrap to negative
     * bytes, so "FF" becomes -1.
     */
    static byte[] hex(String hex) {
        String[] parts = hex.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * Builds a version 1 frame stamped with TIME. The capacity 11 + n + body length is the fixed
     * header bytes (1 + 1 + 2 + 1 + 6) plus id and body, and the length field holds capacity - 4,
     * so id "D001" with a 4-byte body gives 19 bytes and length 15, as in EXAMPLE. The buffer is
     * flipped, ready to be read.
     */
    static ByteBuffer frame(int cmdId, String deviceId, byte[] body) {
        ByteBuffer buf = ByteBuffer.allocate(11 + deviceId.length() + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 1).put((byte) cmdId).putShort((short) (buf.capacity() - 4)).put((byte) deviceId.length());
        buf.put(deviceId.getBytes()).put(DateUtil.millisecond2BytesSix(TIME)).put(body);
        return buf.flip();
    }

    @Test
    void startsAndListensOnItsPort() throws Exception {
        int port;
        // Port 0 makes the system pick a free port, and the socket is closed again so the
        // application can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // main starts a second application beside the test's own context, on the chosen port; a
        // successful connect shows it listens.
        CulvtDasApplication.main(new String[] {"--das.tcp.port=" + port});
        try (Socket device = new Socket("127.0.0.1", port)) {
            assertThat(device.isConnected()).isTrue();
        }
    }

    @Test
    void reportBecomesConnectionAndWaterLevel() {
        // A decoded frame yields two messages: a connection message for the sending device first,
        // then the message for the command.
        List<IMsg> msgs = resolver.bufToMsg(null, ByteBuffer.wrap(hex(EXAMPLE)));

        assertThat(msgs).hasSize(2);
        assertThat(msgs.get(0)).isInstanceOf(DeviceConnectionMsg.class);
        assertThat(msgs.get(0).getSourceDeviceId()).isEqualTo("D001");
        DeviceDataMsg data = (DeviceDataMsg) msgs.get(1);
        assertThat(data.getMsgCode()).isEqualTo(String.valueOf(MsgCodes.REPORT_STATUS));
        assertThat(data.getSourceDeviceType()).isEqualTo(FrameCodec.DEVICE_TYPE);
        assertThat(data.getSourceDeviceId()).isEqualTo("D001");
        // Both the occur time and the timestamp come from the frame's six time bytes, not from the
        // clock.
        assertThat(data.getOccurTime()).isEqualTo(TIME);
        assertThat(data.getTimestamp()).isEqualTo(TIME);
        assertThat(data.get(MsgParams.WATER_LEVEL)).isEqualTo(1.5f);
    }

    @Test
    void paramsReplyGivesNineSettings() {
        // 60, 0.5, 1.2, 1.8, then 无积水, 提醒, an empty text, 报警, 尾
        byte[] body = hex("3C 00 00 00 00 3F 9A 99 99 3F 66 66 E6 3F 06 CE DE BB FD CB AE 04 CC E1 D0 D1 00 04 B1 A8 BE AF 02 CE B2");

        // Body layout: a little-endian short (3C 00 = 60), three little-endian floats, then five
        // texts each led by a one-byte length of 6, 4, 0, 4 and 2 GB2312 bytes, where length 0
        // gives an empty string; index 1 skips the connection message.
        IMsg msg = resolver.bufToMsg(null, frame(MsgCodes.GET_PARAMS_RES, "D001", body)).get(1);

        assertThat(msg.getMsgCode()).isEqualTo(String.valueOf(MsgCodes.GET_PARAMS_RES));
        assertThat(msg.get(MsgParams.ReportInterval)).isEqualTo((short) 60);
        assertThat(msg.get(MsgParams.SENSOR_DEVIATION)).isEqualTo(0.5f);
        assertThat(msg.get(MsgParams.WATER_REMIND)).isEqualTo(1.2f);
        assertThat(msg.get(MsgParams.WATER_ALARM)).isEqualTo(1.8f);
        assertThat(msg.get(MsgParams.NO_WATER_CONTENT)).isEqualTo("无积水");
        assertThat(msg.get(MsgParams.REMIND_PREFIX_CONTENT)).isEqualTo("提醒");
        assertThat(msg.get(MsgParams.REMIND_SUFFIX_CONTENT)).isEqualTo("");
        assertThat(msg.get(MsgParams.ALARM_PREFIX_CONTENT)).isEqualTo("报警");
        assertThat(msg.get(MsgParams.ALARM_SUFFIX_CONTENT)).isEqualTo("尾");
    }

    @Test
    void paramsReplyWithTextLongerThanFrameFails() {
        // The interval and floats fill bytes 0 to 13, then byte 14 gives a text length of 9 with
        // only byte 15 left, so reading the first text runs past the frame.
        byte[] body = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 60).putShort(14, (short) 9).array();

        assertThatThrownBy(() -> resolver.bufToMsg(null, frame(MsgCodes.GET_PARAMS_RES, "D001", body)))
                .isInstanceOf(BufferUnderflowException.class);
    }

    @Test
    void otherCommandGivesPlainMsgAndNoDeviceIdGivesNothing() {
        // A command without its own decoder gives a plain DeviceMsg with the frame's time, tag 1
        // and no params; the body byte 7 is not read into it.
        IMsg msg = resolver.bufToMsg(null, frame(MsgCodes.REPORT_ALARM, "D001", new byte[] {7})).get(1);

        assertThat(msg.getClass()).isEqualTo(DeviceMsg.class);
        assertThat(msg.getMsgCode()).isEqualTo(String.valueOf(MsgCodes.REPORT_ALARM));
        assertThat(((DeviceMsg) msg).getOccurTime()).isEqualTo(TIME);
        assertThat(((DeviceMsg) msg).getTag()).isEqualTo(1);
        assertThat(((DeviceMsg) msg).getParams()).isEmpty();

        // With id length 0 the frame has no device id, and the resolver returns null instead of a
        // list.
        assertThat(resolver.bufToMsg(null, frame(MsgCodes.REPORT_STATUS, "", new byte[4]))).isNull();
    }

    @Test
    void cloudCommandsAreEncodedForTheDevice() {
        DeviceMsg set = DeviceMsg.newMsgFromCloud(String.valueOf(MsgCodes.SET_PARAMS), FrameCodec.DEVICE_TYPE, "D001");
        set.put(MsgParams.ReportInterval, (short) 60);
        set.put(MsgParams.SENSOR_DEVIATION, 0.5f);
        set.put(MsgParams.WATER_REMIND, 1.2f);
        set.put(MsgParams.WATER_ALARM, 1.8f);
        set.put(MsgParams.NO_WATER_CONTENT, "无积水");
        set.put(MsgParams.REMIND_PREFIX_CONTENT, "");
        set.put(MsgParams.ALARM_SUFFIX_CONTENT, "尾");
        // The texts not put (remind suffix, alarm prefix) and the empty remind prefix are each
        // written as a zero length byte, which gives the three 00 bytes before 02 CE B2.
        ByteBuffer frame = resolver.msgToBuf(set);
        // Length 0x26 = 38: 9 header bytes + 6 time bytes + 27 body bytes = 42 in all, minus the
        // first 4.
        assertThat(header(frame)).isEqualTo(hex("01 86 26 00 04 44 30 30 31"));
        assertThat(body(frame))
                .isEqualTo(hex("3C 00 00 00 00 3F 9A 99 99 3F 66 66 E6 3F 06 CE DE BB FD CB AE 00 00 00 02 CE B2"));

        DeviceMsg time = DeviceMsg.newMsgFromCloud(String.valueOf(MsgCodes.SYNC_TIME_RES), FrameCodec.DEVICE_TYPE, "D001");
        time.put(MsgParams.RtcTime, TIME);
        // The time reply body is a 00 byte followed by TIME's six bytes, the same ones EXAMPLE
        // carries.
        assertThat(body(resolver.msgToBuf(time))).isEqualTo(hex("00 1A 0C 11 12 1E 00"));

        DeviceMsg rc = DeviceMsg.newMsgFromCloud(String.valueOf(MsgCodes.REPORT_STATUS_RES), FrameCodec.DEVICE_TYPE, "D001");
        rc.put(MsgParams.RC, 1);
        frame = resolver.msgToBuf(rc);
        // Length 0x0C = 12: 15 header and time bytes plus 1 body byte, minus 4.
        assertThat(header(frame)).isEqualTo(hex("01 81 0C 00 04 44 30 30 31"));
        assertThat(body(frame)).isEqualTo(new byte[] {1});
    }

    /**
     * Version through a 4-byte device id, so this fits only ids of length 4; array() reads the
     * backing array, which relies on the frame starting at its index 0.
     */
    static byte[] header(ByteBuffer frame) {
        return Arrays.copyOfRange(frame.array(), 0, 9);
    }

    /**
     * Skips the 9 header bytes and the 6 time bytes, which hold the moment of encoding and can't
     * be compared, and stops at the flipped frame's limit.
     */
    static byte[] body(ByteBuffer frame) {
        return Arrays.copyOfRange(frame.array(), 15, frame.limit());
    }

    @Test
    void frameDecoderCutsByLittleEndianLength() {
        EmbeddedChannel channel = new EmbeddedChannel(server.getFrameDecoder());
        byte[] example = hex(EXAMPLE);
        // 7 of the 19 bytes are not a whole frame, so nothing comes out yet.
        channel.writeInbound(Unpooled.wrappedBuffer(example, 0, 7));
        assertThat((Object) channel.readInbound()).isNull();
        // The remaining 12 bytes complete the first frame and a full copy follows in the same
        // write, giving two frames; read big-endian, 0F 00 would be 3840 and neither would be cut.
        channel.writeInbound(Unpooled.wrappedBuffer(example, 7, 12), Unpooled.wrappedBuffer(example));
        for (int i = 0; i < 2; i++) {
            ByteBuf frame = channel.readInbound();
            assertThat(ByteBufUtil.getBytes(frame)).isEqualTo(example);
        }

        // Length CD 07 is 0x07CD = 1997, a 2001-byte frame, which the decoder refuses from the
        // first 4 bytes alone.
        assertThatThrownBy(() -> channel.writeInbound(Unpooled.wrappedBuffer(hex("01 80 CD 07"))))
                .isInstanceOf(TooLongFrameException.class);
    }

    @Test
    void getStringDecodesGb2312OrSaysError() {
        // GB2312 bytes come back as the same text; FF FF is not valid GB2312, and getString
        // returns "error" instead of throwing.
        assertThat(MsgResolver.getString(ByteBuffer.wrap(ByteUtil.getBytes("积水报警", ByteUtil.CHARSET_NAME)))).isEqualTo("积水报警");
        assertThat(MsgResolver.getString(ByteBuffer.wrap(hex("FF FF")))).isEqualTo("error");
    }
}
