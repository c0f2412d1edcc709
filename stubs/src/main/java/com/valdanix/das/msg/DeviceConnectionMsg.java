package com.valdanix.das.msg;

/** Stand-in for the platform's connection message: which DAS node a device is connected to. */
public class DeviceConnectionMsg extends AbsDeviceMsg {
    private String dasNodeId;
    private boolean connected;

    public void setSourceDevice(String deviceType, String deviceId) {
        setSourceDeviceType(deviceType);
        setSourceDeviceId(deviceId);
    }

    public void setTargetDevice(String deviceType, String deviceId) {
        setTargetDeviceType(deviceType);
        setTargetDeviceId(deviceId);
    }

    public void setDasNodeId(String dasNodeId) {
        this.dasNodeId = dasNodeId;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
