/*
 * Rewrites a type-705 chat message in place into a type-10 tip addressed to the given service id,
 * then announces the forward on the default EventBus.
 */
package com.altarel.im.chat.service.forward;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.service.bean.EventServiceForward;

import de.greenrobot.event.EventBus;

public class ServiceForwardHandler {
    public static boolean forwardMessage(String serviceId, ChatMessage transfer) {
        // Only type 705 is changed; every other message passes through untouched, and the method
        // returns false in both cases.
        if (transfer.getType() == 705) {
            transfer.setFromUserId(transfer.getObjectId());
            transfer.setToUserId(serviceId);
            transfer.setType(10);
            // File size is read here only to pick the tip text: 0 and 1 each format their own
            // template with getToUserName(), and any other value uses a fixed text with no name.
            if (transfer.getFileSize() == 0) {
                transfer.setContent(MyApplication.getInstance().getString(R.string.service_tip_auto_forward_place_holder, transfer.getToUserName()));
            } else if (transfer.getFileSize() == 1) {
                transfer.setContent(MyApplication.getInstance().getString(R.string.service_tip_forward_place_holder, transfer.getToUserName()));
            } else {
                transfer.setContent(MyApplication.getInstance().getString(R.string.service_tip_forward_offline));
            }
            // The event gets the objectId that was copied into fromUserId above, and the message's
            // own getServiceId(), not the serviceId parameter.
            EventBus.getDefault().post(new EventServiceForward(transfer.getObjectId(), transfer.getServiceId()));
        }
        return false;
    }
}
