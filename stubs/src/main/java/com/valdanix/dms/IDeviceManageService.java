package com.valdanix.dms;

import com.valdanix.das.msg.IMsg;

/** Stand-in for the platform's device management: commands to devices. */
public interface IDeviceManageService {
    /** Hands the command on to the DAS that holds its target device's connection. */
    void sendMsg(IMsg msg);
}
