/*
 * Defines the string keys used as message parameter names, such as return code, timestamps, water
 * level, report interval, sensor height, remind and alarm thresholds, and the pieces of remind and
 * alarm text.
 */
package com.valdanix.culvt.common.protocol;

public interface MsgParams {
    String RC = "RC";

    // time keys
    /** 上报时间戳 */
    String Timestamp = "Timestamp";
    String RtcTime = "RtcTime";

    /** 水位(余量) */
    String WATER_LEVEL = "WaterLevel";

    /** 上报间隔 */
    String ReportInterval = "ReportInterval";

    /**
     * Unlike every other key in this interface, this value begins with a lowercase letter.
     */
    String SEQ_NUM = "seqNum";
    /** 测量高度 - 探头顶到地面 */
    String SENSOR_DEVIATION ="SensorDeviation";

    /** 水位溢出提醒水位值  */
    String WATER_REMIND = "WaterRemind";
    //水位溢出报警水位值
    String WATER_ALARM ="WaterAlarm";


    /**
     * This key and the four text keys below are the only ones here whose names end in CONTENT.
     */
    String NO_WATER_CONTENT ="NoWaterContent";

    String REMIND_PREFIX_CONTENT ="RemindPrefixContent";

    String REMIND_SUFFIX_CONTENT ="RemindSuffixContent";

    String ALARM_PREFIX_CONTENT ="AlarmPrefixContent";

    String ALARM_SUFFIX_CONTENT ="AlarmSuffixContent";



}
