package com.altarel.im.chat.socket.protocol;

/**
 * A frame of the IM protocol: version, mask, optional synSeq, command and body. The mask's bits
 * (bit 0 is always set by the encoder) tell encrypt, compress, has-synSeq and 4-byte length.
 * The commands the app and the IM server use are listed here.
 */
public class ImPacket extends Packet {
    /**
     * These values travel in the frame, so they must match the server's.
     */
    public static final short COMMAND_LOGIN = 5;
    /** The server's answer to a sign-in: {"code":1, "friends":[…], "rooms":[…]} or code 0. */
    public static final short COMMAND_LOGIN_RESP = 6;
    /** A one-to-one message; the body is the ChatMessage JSON. */
    public static final short COMMAND_CHAT = 11;
    /** A room message; toUserId is the room jid. */
    public static final short COMMAND_GROUP_CHAT = 12;
    /** The server got the frame of this synSeq. */
    public static final short COMMAND_ACK = 13;
    public static final short COMMAND_HEARTBEAT = 99;

    /**
     * 0x80 needs the cast because it is above the byte range; as a byte it is -128.
     */
    private static final byte FIRST_BYTE_MASK_ENCRYPT = (byte) 0x80;
    private static final byte FIRST_BYTE_MASK_COMPRESS = 0x40;
    private static final byte FIRST_BYTE_MASK_HAS_SYNSEQ = 0x20;
    private static final byte FIRST_BYTE_MASK_4_BYTE_LENGTH = 0x10;

    private short command;
    private byte[] body;
    private byte version;
    private byte mask;

    public ImPacket(short command, byte[] body) {
        this.command = command;
        this.body = body;
    }

    /**
     * True when the frame carries a synSeq after the mask.
     */
    public static boolean decodeHasSynSeq(byte mask) {
        return (mask & FIRST_BYTE_MASK_HAS_SYNSEQ) != 0;
    }

    public static byte encodeEncrypt(byte mask, boolean encrypted) {
        return set(mask, FIRST_BYTE_MASK_ENCRYPT, encrypted);
    }

    public static byte encodeCompress(byte mask, boolean compressed) {
        return set(mask, FIRST_BYTE_MASK_COMPRESS, compressed);
    }

    public static byte encodeHasSynSeq(byte mask, boolean hasSynSeq) {
        return set(mask, FIRST_BYTE_MASK_HAS_SYNSEQ, hasSynSeq);
    }

    public static byte encode4ByteLength(byte mask, boolean is4Byte) {
        return set(mask, FIRST_BYTE_MASK_4_BYTE_LENGTH, is4Byte);
    }

    /**
     * Sets or clears one bit and leaves the others alone, e.g. mask 0x01 with compress on gives
     * 0x41, and turning it off again gives 0x01. The ~bit widens to int, and the cast keeps the
     * low eight bits.
     */
    private static byte set(byte mask, byte bit, boolean on) {
        return (byte) (on ? (mask | bit) : (mask & ~bit));
    }

    public short getCommand() {
        return command;
    }

    public byte[] getBytes() {
        return body;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getMask() {
        return mask;
    }

    public void setMask(byte mask) {
        this.mask = mask;
    }
}
