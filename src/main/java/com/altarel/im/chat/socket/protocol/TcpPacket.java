package com.altarel.im.chat.socket.protocol;

import java.nio.charset.StandardCharsets;

/**
 * A frame sent over TCP (see {@link TcpServerEncoder} and {@link TcpServerDecoder}).
 */
public class TcpPacket extends ImPacket {
    public TcpPacket(short command, byte[] body) {
        super(command, body);
    }

    /**
     * Text bodies are stored as UTF-8, the same charset that getBodyText reads back.
     */
    public TcpPacket(short command, String body) {
        super(command, body.getBytes(StandardCharsets.UTF_8));
    }

    public String getBodyText() {
        // A null body reads as empty text.
        return getBytes() == null ? "" : new String(getBytes(), StandardCharsets.UTF_8);
    }
}
