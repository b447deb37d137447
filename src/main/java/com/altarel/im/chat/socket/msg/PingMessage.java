/*
 * Heartbeat packet whose toString serializes its bean properties to JSON with fastjson.
 */
package com.altarel.im.chat.socket.msg;

import com.alibaba.fastjson.JSON;

/**
 * 客户端和服务端进行心跳保活的包
 */
public class PingMessage extends AbstractMessage {

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

}
