package com.valdanix.das.common;

import java.nio.charset.Charset;

/** Stand-in for the platform's byte helper: the charset of the devices' texts. */
public class ByteUtil {
    public static final String CHARSET_NAME = "GB2312";

    public static byte[] getBytes(String text, String charsetName) {
        return text.getBytes(Charset.forName(charsetName));
    }
}
