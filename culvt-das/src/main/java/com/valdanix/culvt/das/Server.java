/*
 * Gives the TCP server base class a decoder that cuts complete device frames out of the incoming
 * byte stream.
 */
package com.valdanix.culvt.das;

import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

import org.springframework.stereotype.Component;

@Component
public class Server extends AbsSimpleTcpServer {
    @Override
    protected ByteToMessageDecoder getFrameDecoder() {
        // The 2-byte little-endian length sits at offset 2 and counts only the bytes after it,
        // with the header kept, so a length of 10 yields a 14-byte frame; frames over 2000 bytes
        // fail at once.
        return new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, 2000, 2, 2, 0, 0, true);
    }
}
