package com.valdanix.das.msg;

import com.valdanix.das.pojo.DeviceGuid;

/** Stand-in for the platform's plain device message. */
public class DeviceMsg extends AbsDeviceMsg {
    /** A command from the cloud to one device. */
    public static DeviceMsg newMsgFromCloud(String msgCode, String deviceType, String deviceId) {
        DeviceMsg msg = new DeviceMsg();
        msg.setMsgCode(msgCode);
        msg.setOccurTime(System.currentTimeMillis());
        msg.setSourceDeviceType(DeviceGuid.getCloudType());
        msg.setSourceDeviceId(DeviceGuid.getCloudNum());
        msg.setTargetDeviceType(deviceType);
        msg.setTargetDeviceId(deviceId);
        return msg;
    }
}
