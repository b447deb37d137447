/*
 * Serializes a TcpPacket into a big-endian buffer using the layout the decoder reads: version 1,
 * mask, synSeq only when positive, command, 4-byte body length, then body. It also writes the
 * version and mask back into the packet.
 */
package com.altarel.im.chat.socket.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TcpServerEncoder {
    //编码
    public static ByteBuffer encode(TcpPacket packet) {
        //数据部分
        byte[] bodyBytes = packet.getBytes();
        int bodyLength = 0;
        // A null body is written as length 0 followed by no bytes.
        if (bodyBytes != null) {
            bodyLength = bodyBytes.length;
        }

        boolean hasSynSeq = false;
        if (packet.getSynSeq() > 0) {
            hasSynSeq = true;
        }

        // The mask starts at 1, and each ImPacket call sets or clears one flag; only the synSeq
        // flag depends on the packet.
        byte mask = (byte) 1;
        mask = ImPacket.encodeEncrypt(mask, true);
        boolean needCompress = true;
        mask = ImPacket.encodeCompress(mask, needCompress);
        mask = ImPacket.encodeHasSynSeq(mask, hasSynSeq);
        boolean isBody4Byte = true;
        mask = ImPacket.encode4ByteLength(mask, isBody4Byte);

        //命令格式
        short command = packet.getCommand();

        //这些字段在编解码时也会用到
        packet.setVersion((byte) 1);
        packet.setMask(mask);

        //计算需要用的字节数：version、mask、command、长度共8字节
        int capacity = 8 + bodyLength;
        if (hasSynSeq) {
            capacity += 4;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
        // This is explicit, although ByteBuffer.allocate already defaults to big-endian.
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        byteBuffer.put(packet.getVersion());
        byteBuffer.put(packet.getMask());
        if (hasSynSeq) {
            byteBuffer.putInt(packet.getSynSeq());
        }
        byteBuffer.putShort(command);
        byteBuffer.putInt(bodyLength);
        if (bodyBytes != null) {
            byteBuffer.put(bodyBytes);
        }

        return byteBuffer;
    }
}
