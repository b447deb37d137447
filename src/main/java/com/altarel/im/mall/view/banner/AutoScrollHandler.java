/*
 * Drives a ViewPager's auto-advance by posting delayed messages to itself. Each MSG_SWITCH moves
 * to the next page, wrapping from the last page to the first, then queues the next switch after
 * the interval. MSG_RESUME only queues a switch. The loop runs until its messages are removed, and
 * the no-argument Handler constructor ties it to the looper of the thread that creates it.
 */
package com.altarel.im.mall.view.banner;

import android.os.Handler;
import android.os.Message;

import androidx.viewpager.widget.ViewPager;

class AutoScrollHandler extends Handler {
    public final static int MSG_SWITCH = 1;
    public final static int MSG_RESUME = 2;
    public final static int DEFAULT_INTERVAL=3000;

    private ViewPager viewPager = null;
    private long interval = DEFAULT_INTERVAL;

    public AutoScrollHandler(ViewPager viewPager) {
        super();
        this.viewPager = viewPager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWITCH:
                int index = viewPager.getCurrentItem();
                index++;
                // Example with 4 pages on index 3: index becomes 4, equals the count, and wraps to
                // 0. With zero or one page the page is not moved, but the next switch is still
                // queued.
                if (viewPager.getAdapter().getCount() > 1) {
                    if (index == viewPager.getAdapter().getCount()) {
                        index = 0;
                    }
                    viewPager.setCurrentItem(index, true);
                }
                sendEmptyMessageDelayed(MSG_SWITCH, interval);
                break;
            case MSG_RESUME:
                sendEmptyMessageDelayed(MSG_SWITCH, interval);
                break;
            default:
        }
    }

    /**
     * Only messages queued after this call use the new interval. One already queued keeps its old
     * delay.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
