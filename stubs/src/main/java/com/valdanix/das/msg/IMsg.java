package com.valdanix.das.msg;

/** Stand-in for the platform's message: a code, its source and target devices, and keyed values. */
public interface IMsg {
    String getMsgCode();

    String getSourceDeviceType();

    String getSourceDeviceId();

    String getTargetDeviceId();

    Object get(String key);
}
