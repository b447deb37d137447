/*
 * Carries a companyMpId and serviceId; ServiceForwardHandler posts it on the default EventBus
 * after rewriting a type-705 message.
 */
package com.altarel.im.chat.service.bean;

/**
 * 表示需要进行转接的事件
 */
public class EventServiceForward {

    public String companyMpId;
    public String serviceId;

    public EventServiceForward(String companyMpId, String serviceId) {
        this.companyMpId = companyMpId;
        this.serviceId = serviceId;
    }
}
