package com.valdanix.common.service;

import java.util.List;

/** Stand-in for the platform's bus: subscriptions of listeners to topics. */
public interface ISubscribePublishService {
    void subscribeMessage(AbstractMessageListener listener, List<String> topics);

    /** Ends the listener's subscription to these topics, or to all of them when topics is null. */
    void unsubscribeMessage(AbstractMessageListener listener, List<String> topics);
}
