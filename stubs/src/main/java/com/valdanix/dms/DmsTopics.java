package com.valdanix.dms;

/** Stand-in for the platform's bus topics. */
public class DmsTopics {
    /** Commands for devices; every DAS listens to it. */
    public static final String DOWN = "dms.down";

    /** The topic on which the messages of one device type are handed on. */
    public static String getTopicByDeviceType(String deviceType) {
        return "dms.device." + deviceType;
    }
}
