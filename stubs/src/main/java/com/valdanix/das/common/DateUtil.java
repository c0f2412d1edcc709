package com.valdanix.das.common;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** Stand-in for the platform's date helper. */
public class DateUtil {
    /** Six bytes of local time: year - 2000, month, day, hour, minute, second. */
    public static byte[] millisecond2BytesSix(long millisecond) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millisecond), ZoneId.systemDefault());
        return new byte[] {(byte) (t.getYear() - 2000), (byte) t.getMonthValue(), (byte) t.getDayOfMonth(),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
    }
}
