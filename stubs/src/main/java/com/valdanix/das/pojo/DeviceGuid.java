package com.valdanix.das.pojo;

/** Stand-in for the platform's device ids: the cloud's own type and number. */
public class DeviceGuid {
    public static String getCloudType() {
        return "CLOUD";
    }

    public static String getCloudNum() {
        return "0";
    }
}
