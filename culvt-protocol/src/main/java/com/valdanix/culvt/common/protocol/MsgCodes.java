/*
 * Defines the integer message-type codes, grouped in pairs where each *_RES code equals its
 * partner code plus one, for example 0x86 and 0x87.
 */
package com.valdanix.culvt.common.protocol;

public interface MsgCodes {
    int DEVICE_ONLINE = 0x01;
    int DEVICE_ONLINE_RES = 0x02;

    int SYNC_TIME = 0x05;
    int SYNC_TIME_RES = 0x06;

    /**
     * Codes from here on start at 0x80, apart from the lower device-online and time-sync pairs.
     */
    int REPORT_STATUS = 0x80;
    int REPORT_STATUS_RES = 0x81;

    int REPORT_EVENT = 0x82;
    int REPORT_EVENT_RES = 0x83;

    int REPORT_ALARM = 0x84;
    int REPORT_ALARM_RES = 0x85;

    int SET_PARAMS = 0x86;
    int SET_PARAMS_RES = 0x87;

    int GET_PARAMS = 0x88;
    int GET_PARAMS_RES = 0x89;

}
