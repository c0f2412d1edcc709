package com.valdanix.das.simple.tcp;

import com.alibaba.fastjson.JSON;
import com.valdanix.common.service.AbstractMessageListener;
import com.valdanix.common.service.ISubscribePublishService;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.das.simple.ISimpleMsgResolver;
import com.valdanix.dms.DmsTopics;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Stand-in for the platform's simple TCP server of a DAS. A Netty server on the setting das.tcp.port:
 * each connection runs through getFrameDecoder() and then the ISimpleMsgResolver bean. A
 * DeviceConnectionMsg records which connection holds the device; every other message is published
 * as CacheMsgWrap JSON on its device type's topic in Redis (redis.host, redis.port). Commands
 * published on DmsTopics.DOWN, taken through the ISubscribePublishService bean, are written with
 * msgToBuf to their target device's connection.
 */
public abstract class AbsSimpleTcpServer {
    private static final Logger LOG = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

    @Value("${das.tcp.port}")
    private int port;

    @Value("${redis.host:localhost}")
    private String redisHost;

    @Value("${redis.port:6379}")
    private int redisPort;

    @Autowired
    private ISimpleMsgResolver resolver;

    @Autowired
    private ISubscribePublishService sps;

    private final Map<String, Channel> channels = new ConcurrentHashMap<>();

    private JedisPool jedisPool;

    protected abstract ByteToMessageDecoder getFrameDecoder();

    public void start() {
        jedisPool = new JedisPool(redisHost, redisPort);
        new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(getFrameDecoder(), new SimpleChannelInboundHandler<ByteBuf>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
                                List<IMsg> msgs = resolver.bufToMsg(ctx, frame.nioBuffer());
                                if (msgs != null) {
                                    msgs.forEach(msg -> handOn(ctx.channel(), msg));
                                }
                            }
                        });
                    }
                }).bind(port).syncUninterruptibly();
        LOG.info("DAS listening on TCP port {}", port);
        sps.subscribeMessage(new AbstractMessageListener() {
            @Override
            protected void handleMessage(String topic, String json) {
                sendDown(JSON.parseObject(json, CacheMsgWrap.class).getMsg());
            }
        }, Collections.singletonList(DmsTopics.DOWN));
    }

    private void handOn(Channel channel, IMsg msg) {
        if (msg instanceof DeviceConnectionMsg) {
            channels.put(msg.getSourceDeviceId(), channel);
            return;
        }
        String topic = DmsTopics.getTopicByDeviceType(msg.getSourceDeviceType());
        String json = JSON.toJSONString(new CacheMsgWrap(msg));
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.publish(topic, json);
        }
        LOG.info("published on {}: {}", topic, json);
    }

    private void sendDown(IMsg msg) {
        Channel channel = channels.get(msg.getTargetDeviceId());
        if (channel == null || !channel.isActive()) {
            LOG.warn("device {} is not connected here, command skipped: {}", msg.getTargetDeviceId(), msg);
            return;
        }
        channel.writeAndFlush(Unpooled.wrappedBuffer(resolver.msgToBuf(msg)));
        LOG.info("sent to {}: {}", msg.getTargetDeviceId(), msg);
    }
}
