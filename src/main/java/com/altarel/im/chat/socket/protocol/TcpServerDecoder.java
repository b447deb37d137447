/*
 * Decodes one TCP packet from a ByteBuffer laid out as a version byte, a mask byte, an optional
 * 4-byte synSeq, a 2-byte command, a 4-byte body length and the body. isHeaderLength first checks,
 * using absolute reads, that the whole frame is present. decode then reads the frame relatively
 * and returns null on any mismatch.
 */
package com.altarel.im.chat.socket.protocol;

import java.nio.ByteBuffer;

public class TcpServerDecoder {
	//解码
	public static TcpPacket decode(ByteBuffer byteBuffer){
		//判断是否符合头部的协议格式
		if(isHeaderLength(byteBuffer)==false){
			return null;
		}
		//version
		byte version = byteBuffer.get();
		// Only version 1 is accepted.
		if(version != 1){
			return null;
		}
		//mask
		byte mask = byteBuffer.get();
		//synSeq
		Integer synSeq = 0;
		if(ImPacket.decodeHasSynSeq(mask)){
			synSeq = byteBuffer.getInt();
		}

		//命令格式
        short command = byteBuffer.getShort();

		//数据长度
		int bodyLength = byteBuffer.getInt();
		if(bodyLength < 0){
			return null;
		}
		//数据部分 的长度是否符合方式规定
		int neededLength = byteBuffer.limit() - byteBuffer.position() - bodyLength;
		if(neededLength < 0){
			return null;
		}
		//读取数据部分
		byte[] bodyBytes = new byte[bodyLength];

		byteBuffer.get(bodyBytes, 0, bodyLength);

		TcpPacket packet = new TcpPacket(command, bodyBytes);

		packet.setVersion(version);;
		packet.setMask(mask);

		// synSeq is copied only when positive, so a flagged 0 and an absent field produce the same
		// packet.
		if(synSeq>0){
			packet.setSynSeq(synSeq);
		}

		return packet;
	}
	/**
	 * Peeks with absolute get calls, so the position stays put. Any read past the limit throws
	 * IndexOutOfBoundsException and counts as an incomplete frame.
	 */
	private static boolean isHeaderLength(ByteBuffer byteBuffer){
		int remained = byteBuffer.limit() - byteBuffer.position();
		if (remained == 0)
		{
			return false;
		}
		int offset = byteBuffer.position();
		try{
			byte version = byteBuffer.get(offset++);
			byte mask = byteBuffer.get(offset++);
			if(ImPacket.decodeHasSynSeq(mask)){
				// Steps over synSeq when the mask reports it present.
				offset += 4;
			}
			short command = byteBuffer.getShort(offset);
			offset += 2;
			int bodyLength = byteBuffer.getInt(offset);
			offset += 4;
			// Example: a frame at position 0 without synSeq ends with offset 8, so a limit of 20
			// allows a body of up to 12 bytes.
			int availableLength = byteBuffer.limit() - offset;
			if(availableLength < bodyLength){
				return false;
			}
		}catch(Exception e){
			return false;
		}

		return true;
	}

}
