package com.valdanix.das.msg;

/** Stand-in for the platform's device data message: values a device measured at a time. */
public class DeviceDataMsg extends AbsDeviceMsg {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
