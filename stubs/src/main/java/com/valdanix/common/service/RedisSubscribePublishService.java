package com.valdanix.common.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * Stand-in for the platform's bus, on Redis pub/sub (redis.host, redis.port): each listener gets its
 * own connection, and every message on its topics reaches its handleMessage(topic, json).
 */
@Service
public class RedisSubscribePublishService implements ISubscribePublishService {
    private static final Logger LOG = LoggerFactory.getLogger(RedisSubscribePublishService.class);

    @Value("${redis.host:localhost}")
    private String redisHost;

    @Value("${redis.port:6379}")
    private int redisPort;

    private final Map<AbstractMessageListener, JedisPubSub> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void subscribeMessage(AbstractMessageListener listener, List<String> topics) {
        JedisPubSub pubSub = new JedisPubSub() {
            @Override
            public void onMessage(String topic, String json) {
                try {
                    listener.handleMessage(topic, json);
                } catch (RuntimeException e) {
                    LOG.error("message on {} not handled: {}", topic, json, e);
                }
            }
        };
        subscriptions.put(listener, pubSub);
        Thread thread = new Thread(() -> {
            try (Jedis jedis = new Jedis(redisHost, redisPort)) {
                jedis.subscribe(pubSub, topics.toArray(new String[0]));
            } catch (RuntimeException e) {
                LOG.error("listening to {} stopped", topics, e);
            }
        }, "sps-" + topics);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void unsubscribeMessage(AbstractMessageListener listener, List<String> topics) {
        JedisPubSub pubSub = topics == null ? subscriptions.remove(listener) : subscriptions.get(listener);
        if (pubSub == null || !pubSub.isSubscribed()) {
            return;
        }
        if (topics == null) {
            pubSub.unsubscribe();
        } else {
            pubSub.unsubscribe(topics.toArray(new String[0]));
        }
    }
}
