package com.valdanix.dms;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;

/**
 * Stand-in for the platform's device management: publishes each command as CacheMsgWrap JSON on
 * DmsTopics.DOWN in Redis (redis.host, redis.port), where every DAS listens.
 */
@Service
public class RedisDeviceManageService implements IDeviceManageService {
    private static final Logger LOG = LoggerFactory.getLogger(RedisDeviceManageService.class);

    @Value("${redis.host:localhost}")
    private String redisHost;

    @Value("${redis.port:6379}")
    private int redisPort;

    @Override
    public void sendMsg(IMsg msg) {
        String json = JSON.toJSONString(new CacheMsgWrap(msg));
        try (Jedis jedis = new Jedis(redisHost, redisPort)) {
            jedis.publish(DmsTopics.DOWN, json);
        }
        LOG.info("published on {}: {}", DmsTopics.DOWN, json);
    }
}
