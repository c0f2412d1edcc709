package com.valdanix.common.service;

/** Stand-in for the platform's bus listener: ISubscribePublishService hands it each message of its topics. */
public abstract class AbstractMessageListener {
    protected abstract void handleMessage(String topic, String jsonMsg);
}
