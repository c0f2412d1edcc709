package com.valdanix.das.pojo;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

/** Stand-in for the platform's wrapper of a message on the bus, carried as fastjson JSON. */
public class CacheMsgWrap {
    private IMsg msg;

    public CacheMsgWrap() {
    }

    public CacheMsgWrap(IMsg msg) {
        this.msg = msg;
    }

    public IMsg getMsg() {
        return msg;
    }

    /** JSON keeps a message's fields and values, not its class: it is read back as a DeviceMsg. */
    public void setMsg(DeviceMsg msg) {
        this.msg = msg;
    }
}
