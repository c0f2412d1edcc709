package com.valdanix.culvt.das;

import com.valdanix.common.util.ByteUtils;
import com.valdanix.das.common.DateUtil;
import com.valdanix.das.msg.IMsg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * The frame of the culvert device protocol, all numbers little-endian: version (1), command id (1),
 * L (2, the count of bytes after it), n (1), device id (n, ASCII; none when n is 0), time (6: year -
 * 2000, month, day, hour, minute, second, local time), body (L - 7 - n). Subclasses read and write
 * the body.
 */
public abstract class FrameCodec {

    /** Every frame comes from a culvert device. */
    public static final String DEVICE_TYPE = "CULVT";

    public static class MsgWrap {
        public int ver;
        public int cmdId;
        public long timestamp;
        public String deviceType;
        public String deviceId;
        public ByteBuffer content;
    }

    public IMsg decode(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        MsgWrap w = new MsgWrap();
        w.ver = buf.get();
        w.cmdId = ByteUtils.toInt(buf.get());
        buf.getShort();
        byte[] id = new byte[ByteUtils.toInt(buf.get())];
        buf.get(id);
        w.deviceId = id.length == 0 ? null : new String(id, StandardCharsets.US_ASCII);
        w.deviceType = DEVICE_TYPE;
        w.timestamp = LocalDateTime.of(2000 + buf.get(), buf.get(), buf.get(), buf.get(), buf.get(), buf.get())
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        w.content = buf.slice().order(ByteOrder.LITTLE_ENDIAN);
        return onDecodeMsg(w);
    }

    /** The frame for the message's target device, sent now with version 1; ready to be read. */
    public ByteBuffer encode(IMsg msg) {
        ByteBuffer buf = ByteBuffer.allocate(2000).order(ByteOrder.LITTLE_ENDIAN);
        byte[] id = msg.getTargetDeviceId().getBytes(StandardCharsets.US_ASCII);
        buf.put((byte) 1).put((byte) Integer.parseInt(msg.getMsgCode())).putShort((short) 0);
        buf.put((byte) id.length).put(id).put(DateUtil.millisecond2BytesSix(System.currentTimeMillis()));
        onEncodeMsg(buf, msg);
        buf.putShort(2, (short) (buf.position() - 4));
        buf.flip();
        return buf;
    }

    protected abstract IMsg onDecodeMsg(MsgWrap w);

    protected abstract void onEncodeMsg(ByteBuffer buf, IMsg msg);
}
