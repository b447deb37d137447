package com.altarel.im.chat.socket.msg;

/**
 * The base of the bodies sent over the IM connection as JSON (fastjson writes their getters).
 */
public abstract class AbstractMessage {
}
