package com.altarel.im.chat.socket.protocol;

/**
 * A unit sent over the IM connection; synSeq (positive) pairs a request with the server's answer.
 */
public class Packet {
    /**
     * This is 0 when unset; positive values pair a request with its answer.
     */
    private int synSeq;

    public int getSynSeq() {
        return synSeq;
    }

    public void setSynSeq(int synSeq) {
        this.synSeq = synSeq;
    }
}
