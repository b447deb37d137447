package com.altarel.im.chat.bean.event;

/**
 * A WeChat payment succeeded.
 */
public class EventPaySuccess {
}
