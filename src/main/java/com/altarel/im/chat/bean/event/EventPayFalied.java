package com.altarel.im.chat.bean.event;

/**
 * A WeChat payment failed or could not start.
 */
public class EventPayFalied {
}
