/*
 * Translates between device byte frames and IMsg objects on top of FrameCodec, whose decode and
 * encode bufToMsg and msgToBuf call directly. onDecodeMsg turns an unpacked frame (command id,
 * timestamp, device type and id, version, payload) into a message addressed to the cloud, reading
 * either a water level report or a parameter readout field by field. onEncodeMsg writes the
 * payload of outgoing replies and of the parameter-setting command, using the same keys and field
 * order the parameter readout is decoded with. The injected dasConfig supplies the node id placed
 * on connection messages.
 */
package com.valdanix.culvt.das;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.valdanix.common.util.ByteUtils;
import com.valdanix.culvt.common.protocol.MsgCodes;
import com.valdanix.das.DasConfig;
import com.valdanix.das.common.ByteUtil;
import com.valdanix.das.common.DateUtil;
import com.valdanix.das.msg.AbsDeviceMsg;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceDataMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.channel.ChannelHandlerContext;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgResolver extends FrameCodec implements ISimpleMsgResolver {

    private final Logger logger = LoggerFactory.getLogger(MsgResolver.class);

    @Autowired
    DasConfig dasConfig;

    /**
     * On success the list holds the connection message first and the data message second. When
     * decode yields null, or a message without a source device id, the result is null rather than
     * an empty list, so callers must check for null.
     */
    @Override
    public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
        IMsg msg = decode(buf);
        if (msg != null && msg.getSourceDeviceId() != null) {
            DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
            dcMsg.setSourceDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
            dcMsg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
            // The node id records which DAS node holds this device's connection.
            dcMsg.setDasNodeId(dasConfig.getDasNodeId());
            dcMsg.setConnected(true);

            List<IMsg> msgList = Lists.newArrayList();
            msgList.add(dcMsg);
            msgList.add(msg);
            return msgList;
        }
        return null;
    }

    @Override
    public ByteBuffer msgToBuf(IMsg msg) {
        return encode(msg);
    }

    /**
     * Command ids other than the two handled cases leave dataMsg as a plain DeviceMsg carrying
     * only the header fields set below, so their payload is ignored.
     */
    @Override
    protected IMsg onDecodeMsg(FrameCodec.MsgWrap w) {
        int cmdId = w.cmdId;
        // msgCode is the decimal text of the id (cmdId 17 gives "17"), the same form onEncodeMsg
        // parses back with Integer.parseInt.
        String msgCode = String.valueOf(cmdId);
        AbsDeviceMsg dataMsg = new DeviceMsg();
        ByteBuffer buf = w.content;
        DeviceDataMsg tmpMsg = new DeviceDataMsg();
        switch (cmdId) {
            case MsgCodes.REPORT_STATUS: { // 上报实时数据
                tmpMsg.setTimestamp(w.timestamp);
                // getFloat reads 4 bytes from the current position in whatever byte order buf
                // already has; this method does not set it.
                tmpMsg.put("WaterLevel", buf.getFloat());
                dataMsg = tmpMsg;
            }
            break;
            case MsgCodes.GET_PARAMS_RES: { //PROTOCOL_FROM_DEV_READ_CONFIG
            	//PROTOCOL_REPORT_INTERVAL  仪器检测数据上传间隔
            	tmpMsg.put("ReportInterval", buf.getShort());
            	//	上传数据（距离值）
	            //	浮点数低字节在前,高字节在后(单精度),单位米
            	tmpMsg.put("SensorDeviation", buf.getFloat());
            	// 积水警戒值（值浮点数
	            //	浮点数低字节在前,高字节在后(单精度),单位米)
            	tmpMsg.put("WaterRemind", buf.getFloat());
            	//	积水报警值（值浮点数
	            //	浮点数低字节在前,高字节在后(单精度),单位米)
            	tmpMsg.put("WaterAlarm", buf.getFloat());
            	// Each text is a one-byte length followed by that many bytes, so a length of 3
            	// consumes 4 bytes and the next length byte follows directly. A length larger than
            	// what remains makes buf.get(tmp) throw BufferUnderflowException, ending the
            	// decode of this frame.
            	int noWaterLen = ByteUtils.toInt(buf.get());
            	byte[] tmp = new byte[noWaterLen];
            	buf.get(tmp);
            	// The bytes are consumed before the try, so an unsupported charset only drops this
            	// key while the position still advances and the later texts stay aligned.
            	try {
            		//	无积水短信内容
					tmpMsg.put("NoWaterContent", new String(tmp, ByteUtil.CHARSET_NAME));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	int remindPrefixLen = ByteUtils.toInt(buf.get());
            	tmp = new byte[remindPrefixLen];
            	buf.get(tmp);
            	try {
            		//	预警接收短信内容头
					tmpMsg.put("RemindPrefixContent", new String(tmp, ByteUtil.CHARSET_NAME));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	int remindSuffixLen = ByteUtils.toInt(buf.get());
            	tmp = new byte[remindSuffixLen];
            	buf.get(tmp);
            	try {
            		//	预警接收短信内容尾
					tmpMsg.put("RemindSuffixContent", new String(tmp, ByteUtil.CHARSET_NAME));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	int alarmPrefixLen = ByteUtils.toInt(buf.get());
            	tmp = new byte[alarmPrefixLen];
            	buf.get(tmp);
            	try {
            		//	报警接收短信内容头
					tmpMsg.put("AlarmPrefixContent", new String(tmp, ByteUtil.CHARSET_NAME));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	int alarmSuffixLen = ByteUtils.toInt(buf.get());
            	tmp = new byte[alarmSuffixLen];
            	buf.get(tmp);
            	try {
            		//	报警接收短信内容尾
					tmpMsg.put("AlarmSuffixContent", new String(tmp, ByteUtil.CHARSET_NAME));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            	dataMsg = tmpMsg;
            }
            break;
        }

        // These header fields are set for every command, known or not. w.timestamp becomes the
        // occur time of every message, but only REPORT_STATUS also stores it as the data
        // timestamp.
        dataMsg.setMsgCode(msgCode);
        dataMsg.setOccurTime(w.timestamp);
        dataMsg.setSourceDeviceType(w.deviceType);
        dataMsg.setSourceDeviceId(w.deviceId);
        dataMsg.setTag(w.ver);

        // Device messages are always addressed to the cloud guid, matching the target bufToMsg
        // puts on the connection message.
        dataMsg.setTargetDeviceType(DeviceGuid.getCloudType());
        dataMsg.setTargetDeviceId(DeviceGuid.getCloudNum());

        return dataMsg;
    }

    @Override
    protected void onEncodeMsg(ByteBuffer buf, IMsg msg) {

        // RC is the result code that every case except SET_PARAMS writes first, and a missing RC
        // means 0. Byte.valueOf parses the value's text, so "1" works, while non-numeric text or
        // anything outside -128..127 throws NumberFormatException.
        byte rc = msg.get("RC")==null?0:Byte.valueOf(msg.get("RC").toString());
        // A null or non-numeric message code throws NumberFormatException before anything is
        // written to buf.
        int cmdId = Integer.parseInt(msg.getMsgCode());
        switch (cmdId) {
            case MsgCodes.SYNC_TIME_RES: { // RTC校时
                buf.put(rc);
                // A missing RtcTime is sent as 0 milliseconds; DateUtil.millisecond2BytesSix
                // converts the value, and its bytes follow the result code.
                long timestamp = msg.get("RtcTime") == null ? 0L : Long.parseLong(msg.get("RtcTime").toString());
                buf.put(DateUtil.millisecond2BytesSix(timestamp));
            }
            break;
            case MsgCodes.REPORT_STATUS_RES: { // 关闭报警
                buf.put(rc);
            }
            break;
            case MsgCodes.REPORT_EVENT_RES:{
            	// 发送本条指令，后续若干秒，若检测有水位变动则五次间隔10秒发送水位报文 (单字节设置)
            	// 后续无变动则后续每分钟定时发送水位报文，直到收到设置仪器为关闭报警(单字节设置)
            	buf.put(rc);
            }
            break;
            case MsgCodes.REPORT_ALARM_RES:{ // 关闭心跳
            	buf.put(rc);
            }
            break;
            // No result code is written here; the payload mirrors what onDecodeMsg reads for
            // GET_PARAMS_RES: a short, three floats, then the five length-prefixed texts in the
            // same key order.
            case MsgCodes.SET_PARAMS: { // 上传配置数据
	            // 上传间隔、传感器偏差、积水警戒值、积水报警值：低字节在前
	            // 各短信内容：长度字节 + 内容，内容为空时长度为0
            	short reportInterval = msg.get("ReportInterval") == null?0:Short.parseShort(msg.get("ReportInterval").toString()); 
				// Missing numbers default to 0 and present ones are parsed from their text, so an
				// interval outside the short range or any non-numeric text throws
				// NumberFormatException.
				float sensorDeviation = msg.get("SensorDeviation") == null?0.0F:Float.parseFloat(msg.get("SensorDeviation").toString()); 
				float waterRemind = msg.get("WaterRemind") == null?0.0F:Float.parseFloat(msg.get("WaterRemind").toString()); 
				float waterAlarm = msg.get("WaterAlarm") == null?0.0F:Float.parseFloat(msg.get("WaterAlarm").toString()); 
				// Only the first 2 bytes of the short and the first 4 of each float are copied,
				// low byte first, so an interval of 300 (0x012C) goes out as 2C 01.
				byte[] byteReport = ByteUtils.getBytes(reportInterval, ByteOrder.LITTLE_ENDIAN);
				buf.put(byteReport[0]);
				buf.put(byteReport[1]);
				
				byte[] byteSensor = ByteUtils.getBytes(sensorDeviation, ByteOrder.LITTLE_ENDIAN);
				buf.put(byteSensor[0]);
				buf.put(byteSensor[1]);
				buf.put(byteSensor[2]);
				buf.put(byteSensor[3]);
				
				byte[] byteRemind = ByteUtils.getBytes(waterRemind,ByteOrder.LITTLE_ENDIAN);
				buf.put(byteRemind[0]);
				buf.put(byteRemind[1]);
				buf.put(byteRemind[2]);
				buf.put(byteRemind[3]);
				
				byte[] byteAlarm = ByteUtils.getBytes(waterAlarm,ByteOrder.LITTLE_ENDIAN);
				buf.put(byteAlarm[0]);
				buf.put(byteAlarm[1]);
				buf.put(byteAlarm[2]);
				buf.put(byteAlarm[3]);
				// A missing key becomes null, and the isNullOrEmpty checks below treat null and ""
				// alike as empty.
				String noWaterContent = msg.get("NoWaterContent") == null ?null:msg.get("NoWaterContent").toString();
				// Character counts only decide whether a text's bytes are written. The length byte
				// written later is the encoded byte count.
				int noWaterLen = Strings.isNullOrEmpty(noWaterContent)?0:noWaterContent.length();
				String remindPrefixContent = msg.get("RemindPrefixContent") == null ?null:msg.get("RemindPrefixContent").toString(); 
				int remindPrefixLen = Strings.isNullOrEmpty(remindPrefixContent)?0:remindPrefixContent.length();
				String remindSuffixContent = msg.get("RemindSuffixContent") == null ?null:msg.get("RemindSuffixContent").toString(); 
				int remindSuffixLen = Strings.isNullOrEmpty(remindSuffixContent)?0:remindSuffixContent.length();
				String alarmPrefixContent = msg.get("AlarmPrefixContent") == null ?null:msg.get("AlarmPrefixContent").toString();
				int alarmPrefixLen = Strings.isNullOrEmpty(alarmPrefixContent)?0:alarmPrefixContent.length();
				String alarmSuffixContent = msg.get("AlarmSuffixContent") == null ?null:msg.get("AlarmSuffixContent").toString();
				int alarmSuffixLen = Strings.isNullOrEmpty(alarmSuffixContent)?0:alarmSuffixContent.length();
				// A missing text is sent as a zero length byte, so the texts keep their order. The
				// (byte) cast wraps above 255, so 300 bytes would be sent as 44.
				if (noWaterLen > 0) {
				    // The text is encoded twice with the same charset, once for the length byte
				    // and once for the content, so the length matches the bytes that follow it.
				    buf.put((byte) ByteUtil.getBytes(noWaterContent, ByteUtil.CHARSET_NAME).length);
				    buf.put(ByteUtil.getBytes(noWaterContent, ByteUtil.CHARSET_NAME));
                } else {
				    buf.put((byte) 0);
				}
                if (remindPrefixLen > 0) {
				    buf.put((byte) ByteUtil.getBytes(remindPrefixContent, ByteUtil.CHARSET_NAME).length);
				    buf.put(ByteUtil.getBytes(remindPrefixContent, ByteUtil.CHARSET_NAME));
                } else {
				    buf.put((byte) 0);
				}
				if (remindSuffixLen > 0) {
				    buf.put((byte) ByteUtil.getBytes(remindSuffixContent, ByteUtil.CHARSET_NAME).length);
				    buf.put(ByteUtil.getBytes(remindSuffixContent, ByteUtil.CHARSET_NAME));
                } else {
				    buf.put((byte) 0);
				}
				if (alarmPrefixLen > 0) {
				    buf.put((byte) ByteUtil.getBytes(alarmPrefixContent, ByteUtil.CHARSET_NAME).length);
				    buf.put(ByteUtil.getBytes(alarmPrefixContent, ByteUtil.CHARSET_NAME));
                } else {
				    buf.put((byte) 0);
				}
                if (alarmSuffixLen > 0) {
				    buf.put((byte) ByteUtil.getBytes(alarmSuffixContent, ByteUtil.CHARSET_NAME).length);
				    buf.put(ByteUtil.getBytes(alarmSuffixContent, ByteUtil.CHARSET_NAME));
                } else {
				    buf.put((byte) 0);
				}
            }
            break;
            case MsgCodes.SET_PARAMS_RES: {
                buf.put(rc);
            }
            break;
            // Unknown codes still get a one-byte payload holding rc, so every code except
            // SYNC_TIME_RES and SET_PARAMS encodes to exactly that one byte.
            default: {
                buf.put(rc);
            }
        }
    }

    /**
     * Decodes all remaining bytes of buffer as GB2312. A fresh decoder reports malformed or
     * unmappable input as an exception, and any exception is printed and turned into the literal
     * "error".
     */
    public static String getString( ByteBuffer buffer ){
        try{
            CharsetDecoder decoder = Charset.forName( "gb2312" ).newDecoder();
            // 解码只读副本，不改变原 buffer 的位置
            return decoder.decode( buffer.asReadOnlyBuffer()).toString();
        } catch(Exception ex){
            ex.printStackTrace();
            return "error";
        }
    }
}
