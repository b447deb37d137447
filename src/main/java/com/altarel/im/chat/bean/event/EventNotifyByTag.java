package com.altarel.im.chat.bean.event;

/** An EventBus event named by a tag ("Interrupt_Call", "Speaker_Earpiece"). */
public class EventNotifyByTag {
    /**
     * Matched as a plain string, so senders and receivers must spell it alike.
     */
    public final String tag;

    public EventNotifyByTag(String tag) {
        this.tag = tag;
    }
}
