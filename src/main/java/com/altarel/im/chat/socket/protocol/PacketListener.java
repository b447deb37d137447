/*
 * Callback run after a packet send attempt, told whether it succeeded; may throw.
 */
package com.altarel.im.chat.socket.protocol;

public interface PacketListener {
	public void onAfterSent(Packet packet, boolean isSentSuccess) throws Exception;
}
