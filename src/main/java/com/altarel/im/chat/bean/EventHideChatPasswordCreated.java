package com.altarel.im.chat.bean;

/**
 * Posted on the EventBus when the hide-chat password has been set.
 */
public class EventHideChatPasswordCreated {
}
