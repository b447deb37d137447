/*
 * Builds the long-press menu for one chat message as a PopupWindow as wide as the screen. The
 * constructor inflates and measures the menu layout and binds its option views. updateVisibility
 * then decides which options appear from the message's type, state and sender and from the
 * caller's flags, and TextLayoutListener is attached before clicks are wired. Most options report
 * to the caller's click listener, while the record and speaker options act here and dismiss the
 * popup. TextLayoutListener pages the option row: each layout pass trims items until the row fits,
 * arrow buttons switch pages, and the row shifts toward the x given to setTouchX, staying
 * invisible until placed.
 */
package com.altarel.im.chat.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.event.EventNotifyByTag;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.course.CourseManager;
import com.altarel.im.chat.helper.RecognizerHelper;
import com.altarel.im.chat.helper.TranslationHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.TimeUtil;
import com.altarel.im.chat.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageLongClickPopup extends PopupWindow implements com.altarel.im.chat.view.menu.popup.LongClickMenu {

    /**
     * A message whose objectId equals this value never shows the record option.
     */
    public static final String DISABLE_RECORD = "DISABLE_RECORD";

    private TextView translationTv;
    private TextView recognizerTv;
    private TextView copyTv;
    private TextView relayTv;
    private TextView collectionTv,collectionOtherTv;
    private TextView backTv;
    private TextView replayTv;
    private TextView delTv,moreSelectTv;
    private TextView recordTv, speakerTv;
    private View contentView;
    private int contentWidth;
    private int contentHeight;
    private String packetId;
    private boolean isGroupMode;
    private boolean hideRecord;
    private int sourceType;
    /**
     * Horizontal touch position the option row is centred on; it is compared with parent.getLeft()
     * and getRight(), so it must use the same coordinates.
     */
    private int touchX;

    /**
     * @param context        上下文
     * @param onClickListener 点击事件监听
     */
    public MessageLongClickPopup(Context context, View.OnClickListener onClickListener, ChatMessage msg, String agentUserId, boolean compact, boolean isGroup, boolean hideRecord, int sourceType) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.item_chat_long_click, null);
        isGroupMode = isGroup;
        this.hideRecord = hideRecord;
        this.sourceType = sourceType;
        packetId = msg.getPacketId();

        // Measuring with UNSPECIFIED gives the layout's natural size; the height is what getHeight
        // reports, while the width is replaced by the display width below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
        //绑定视图
        translationTv = contentView.findViewById(R.id.item_chat_translation_tv);
        recognizerTv = contentView.findViewById(R.id.item_chat_recognizer_tv);
        copyTv = contentView.findViewById(R.id.item_chat_copy_tv);
        relayTv = contentView.findViewById(R.id.item_chat_relay_tv);
        collectionTv = contentView.findViewById(R.id.item_chat_collection_tv);
        collectionOtherTv = contentView.findViewById(R.id.collection_other);
        backTv = contentView.findViewById(R.id.item_chat_back_tv);
        replayTv = contentView.findViewById(R.id.item_chat_replay_tv);
        delTv = contentView.findViewById(R.id.item_chat_del_tv);
        moreSelectTv = contentView.findViewById(R.id.item_chat_more_select);
        recordTv = contentView.findViewById(R.id.item_chat_record);
        speakerTv = contentView.findViewById(R.id.item_chat_speaker);

        setContentView(contentView);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        contentWidth = display.getWidth() * 1;
        setWidth(contentWidth);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.Buttom_Popwindow);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Must run before bindTextLayoutListener: the listener snapshots which middle children are
        // VISIBLE when it is created and pages only over those.
        updateVisibility(msg, compact);
        bindTextLayoutListener();

        //添加点击事件
        translationTv.setOnClickListener(onClickListener);
        recognizerTv.setOnClickListener(onClickListener);
        copyTv.setOnClickListener(onClickListener);
        relayTv.setOnClickListener(onClickListener);
        collectionTv.setOnClickListener(onClickListener);
        collectionOtherTv.setOnClickListener(onClickListener);
        backTv.setOnClickListener(onClickListener);
        replayTv.setOnClickListener(onClickListener);
        delTv.setOnClickListener(onClickListener);
        moreSelectTv.setOnClickListener(onClickListener);
        // Record clicks go to onRecordClick instead of the caller's listener, so the caller never
        // receives them; the speaker option is wired in updateVisibility.
        recordTv.setOnClickListener((v) -> {
            onRecordClick(msg, context, agentUserId, v);
        });
    }

    /**
     * With CourseManager in state 0, this message starts a recording and a toast names the
     * supported types, with the unsupported tip appended when MyApplication.showUnsupportedTip is
     * set; in any other state the message goes to addMessage with agentUserId. The popup closes
     * either way.
     */
    private void onRecordClick(ChatMessage msg, Context context, String agentUserId, View v) {
        if (CourseManager.getInstance().getState() == 0) {
            CourseManager.getInstance().startRecord(msg);
            String str = context.getString(R.string.course_support_type);
            ToastUtil.showToast(context, MyApplication.showUnsupportedTip? str + context.getString(R.string.dont_support_tip, context.getString(R.string.record_course_tip)) : str);
        } else {
            CourseManager.getInstance().addMessage(msg, agentUserId);
        }
        dismiss();
    }

    private void bindTextLayoutListener() {
        LinearLayout textLayout = contentView.findViewById(R.id.item_chat_text_ll);
        TextLayoutListener layoutChangeListener = new TextLayoutListener(textLayout);
        textLayout.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Both size overrides return stored values, the display width and the measured content height,
     * rather than the PopupWindow's own settings (its height is WRAP_CONTENT), so callers can
     * position the popup before showing it.
     */
    @Override
    public int getWidth() {
        return contentWidth;
    }

    @Override
    public int getHeight() {
        return contentHeight;
    }

    public String getPacketId() {
        return packetId;
    }

    /**
     * Rules run in order and later ones win: compact mode then hides seven options, and the sender
     * check and hideRecord settle the record option last.
     */
    private void updateVisibility(ChatMessage msg, boolean compact) {
        if(!TranslationHelper.canTranslate(msg)) {
            translationTv.setVisibility(View.GONE);
        }
        
        if(!RecognizerHelper.canRecognize(msg)) {
            recognizerTv.setVisibility(View.GONE);
        }

        if(TextUtils.equals(msg.getObjectId(), DISABLE_RECORD) || msg.getIsReadDel()) {
            recordTv.setVisibility(View.GONE);
        }
        // Type 3 shows the speaker option unless MyApplication.flavor is "Empty"; other types keep
        // the layout's default visibility for it.
        if(msg.getType() == 3){
            if(!TextUtils.equals(MyApplication.flavor,"Empty") ) {
                speakerTv.setVisibility(View.VISIBLE);
            }
        }
        // The flag is stored per signed-in user id and defaults to true; when true the option is
        // labelled chat_earpiece, otherwise chat_speaker.
        boolean isSpeakerAuto = PreferenceUtil.getBoolean(MyApplication.getContext(), "speaker_auto_switch" + ApiConfig.getInstance(MyApplication.getContext()).getSelf().getUserId(), true);
        speakerTv.setText(isSpeakerAuto? MyApplication.getContext().getString(R.string.chat_earpiece): MyApplication.getContext().getString(R.string.chat_speaker));
        speakerTv.setOnClickListener(v -> {
            toggleSpeakerEarpiece(isSpeakerAuto, v);
        });
        
        int type = msg.getType();

        if (type == 1) {
            copyTv.setVisibility(View.VISIBLE);
        } else {
            copyTv.setVisibility(View.GONE);
        }

        if (type == 2) {
            collectionTv.setVisibility(View.VISIBLE);
        } else {
            collectionTv.setVisibility(View.GONE);
        }

        // Shown for types 1, 2, 3, 6 and 82, and for type 9 with no objectId; all but types 1 and
        // 82 also need non-empty content, so a type 3 message with empty content hides it.
        if (type == 1 || type == 2 ||
                type == 3 || type == 6 ||
                (type == 9 && TextUtils.isEmpty(msg.getObjectId())) ||
                type==82) {
            if(type!=82&&type!=1&&TextUtils.isEmpty(msg.getContent())){
                collectionOtherTv.setVisibility(View.GONE);
            }else {
                collectionOtherTv.setVisibility(View.VISIBLE);
            }
        } else {
            collectionOtherTv.setVisibility(View.GONE);
        }

        // States 0 and 2 never allow recall, nor does a message older than 30 seconds.
        if (msg.getMessageState() != 0 && msg.getMessageState() != 2 && !isExpired(msg.getTimeSend())) {
            // In a group, recall is offered for own messages or when sourceType is 1 or 2, except
            // type 28; in a one-to-one chat only own messages qualify, and types 28, 29, 100 to
            // 122 and 804 are excluded, so an own type 110 message gets no recall.
            if (isGroupMode) {
                if((msg.isMySend() || (sourceType == 1 || sourceType == 2))
                        && type != 28) {
                    backTv.setVisibility(View.VISIBLE);
                } else {
                    backTv.setVisibility(View.GONE);
                }
            } else {
                //只有自己发的消息才可以撤回
                if (msg.isMySend()
                        && type != 28 && type != 29 && (100 > type || type > 122)
                        && type!=804) {
                    backTv.setVisibility(View.VISIBLE);
                } else {
                    backTv.setVisibility(View.GONE);
                }
            }
        } else {
            backTv.setVisibility(View.GONE);
        }

        // Forwarding is hidden for types 28, 29, 40, 41, 100 to 122 and 804.
        if (type == 28 || type == 29 ||
                (type >= 100 && type <= 122) ||
                type==804||type==40||type==41) {
            relayTv.setVisibility(View.GONE);
        } else {
            relayTv.setVisibility(View.VISIBLE);
        }

        if (msg.getIsReadDel())
            replayTv.setVisibility(View.GONE);
        else
            replayTv.setVisibility(View.VISIBLE);

        // Compact mode overrides the rules above for these seven options; translation, recognizer,
        // copy, delete and speaker keep their earlier state.
        if (compact) {
            relayTv.setVisibility(View.GONE);
            collectionTv.setVisibility(View.GONE);
            collectionOtherTv.setVisibility(View.GONE);
            backTv.setVisibility(View.GONE);
            moreSelectTv.setVisibility(View.GONE);
            replayTv.setVisibility(View.GONE);
            recordTv.setVisibility(View.GONE);
        }

        // Only messages sent by the current user keep the record option, which CourseManager then
        // adjusts through bindRecordView; hideRecord is applied afterwards, so it wins.
        if (msg.getFromUserId().equals(ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getUserId())) {
            CourseManager.getInstance().bindRecordView(recordTv, msg);
        } else {
            recordTv.setVisibility(View.GONE);
        }
        if (hideRecord) {
            recordTv.setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.item_chat_text_ll).setBackgroundResource(R.drawable.bg_chat_text_long);
    }

    /**
     * Stores the inverse of the flag as read when the popup was built, posts a Speaker_Earpiece
     * tag event for subscribers, and closes the popup.
     */
    private void toggleSpeakerEarpiece(boolean isSpeakerAuto, View v) {
        PreferenceUtil.putBoolean(MyApplication.getContext(), "speaker_auto_switch" + ApiConfig.getInstance(MyApplication.getContext()).getSelf().getUserId(), !isSpeakerAuto);
        EventBus.getDefault().post(new EventNotifyByTag("Speaker_Earpiece"));
        dismiss();
    }

    /**
     * True once more than 30 seconds have passed since sendTime (seconds). For example, sent at
     * 1000 s, it is expired after 1030 s.
     */
    private boolean isExpired(long sendTime) {
        long curTime = TimeUtil.now();
        long leadTime = 30;
        return sendTime + leadTime < curTime;
    }

    /**
     * Read by TextLayoutListener on each layout pass, so it should be set before the popup is laid
     * out for the row offset to use it.
     */
    public void setTouchX(int touchX) {
        this.touchX = touchX;
    }

    /**
     * Pages the option row: its first and last children are the left and right arrows, and the
     * items in between that were visible at creation are shown as the window [leftIndex,
     * rightIndex) of visibleChildren.
     */
    private class TextLayoutListener implements View.OnLayoutChangeListener {

        private final ViewGroup parent;
        private LinearLayout textLayout;
        private final View leftButton;
        private final View rightButton;
        private final List<View> visibleChildren;
        int childCount;
        int leftIndex;
        int rightIndex;

        public TextLayoutListener(LinearLayout textLayout) {
            this.parent = (ViewGroup) textLayout.getParent();
            this.textLayout = textLayout;
            visibleChildren = new ArrayList<>();
            childCount = textLayout.getChildCount();
            for (int i = 1; i < childCount - 1; i++) {
                View child = textLayout.getChildAt(i);
                if(child.getVisibility() == View.VISIBLE) {
                    visibleChildren.add(child);
                }
            }
            leftIndex = 0;
            rightIndex = visibleChildren.size();
            leftButton = textLayout.getChildAt(0);
            rightButton = textLayout.getChildAt(childCount - 1);
            leftButton.setOnClickListener((v) -> onLeftClick(textLayout, v));
            rightButton.setOnClickListener((v) -> onRightClick(textLayout, v));
            // INVISIBLE rather than GONE keeps the row measured and laid out, so onLayoutChange
            // can trim and place it before showLayout reveals it.
            textLayout.setVisibility(View.INVISIBLE);
        }

        /**
         * Moves to the previous page: items from 0 up to the old left bound are requested, and
         * later layout passes trim the right end until the row fits. Example: with items 5 to 7
         * showing, a left click requests items 0 to 4.
         */
        private void onLeftClick(LinearLayout textLayout, View v) {
            textLayout.setVisibility(View.INVISIBLE);
            textLayout.post(() -> resetLeftOffset(textLayout));
            rightIndex = leftIndex;
            leftIndex = 0;
            updateVisibleItems();
        }

        private void resetLeftOffset(LinearLayout textLayout) {
            setViewLeftMargin(textLayout, 0);
        }

        /**
         * Moves to the next page: the old right bound becomes the left bound, and the right bound
         * is set to childCount, which exceeds the item count because it also counts the arrows, so
         * every remaining item is requested before trimming.
         */
        private void onRightClick(LinearLayout textLayout, View v) {
            textLayout.setVisibility(View.INVISIBLE);
            textLayout.post(() -> resetRightOffset(textLayout));
            leftIndex = rightIndex;
            rightIndex = childCount;
            updateVisibleItems();
        }

        private void resetRightOffset(LinearLayout textLayout) {
            setViewLeftMargin(textLayout, 0);
        }

        /**
         * Each pass either drops one item from the right and returns, letting the re-layout check
         * again, or places and reveals the row. Example: with the parent spanning 0 to 1080 and a
         * row 400 wide, touchX 900 gives newLeft 700 and maxLeft 680, so the margin becomes 680;
         * touchX 100 gives -100 and the margin is left unchanged.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            if(width > parent.getWidth() && leftIndex < rightIndex) {
                rightIndex--;
                updateVisibleItems();
                return;
            }
            int parentLeft = parent.getLeft();
            int parentRight = parent.getRight();
            int newLeft = touchX - parentLeft - width / 2;
            int maxLeft = parentRight - parentLeft - width;
            if(maxLeft > 0 && newLeft > 0) {
                // The margin change and the reveal are posted so they run after the current layout
                // pass rather than inside it.
                textLayout.post(() -> setOffsetClamped(newLeft, maxLeft));
            }
            textLayout.post(() -> showLayout());
        }

        private void setOffsetClamped(int newLeft, int maxLeft) {
            setViewLeftMargin(textLayout, Math.min(newLeft, maxLeft));
        }

        private void showLayout() {
            textLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces all margins, so top, right and bottom become 0; the row's layout params must be
         * MarginLayoutParams or the cast throws.
         */
        private void setViewLeftMargin(View view, int left) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(left, 0, 0, 0);
            view.setLayoutParams(layoutParams);
            textLayout.requestLayout();
        }

        private void updateVisibleItems() {
            for (int i = 0; i < visibleChildren.size(); i++) {
                View child = visibleChildren.get(i);
                if(i >= leftIndex && i < rightIndex) {
                    setItemVisible(child, true);
                } else {
                    setItemVisible(child, false);
                }
            }
            // The left arrow shows whenever the window does not start at the first item; the right
            // arrow hides only while rightIndex equals childCount, which holds just after a right
            // click until trimming lowers it.
            if(leftIndex == 0) {
                setItemVisible(leftButton, false);
            } else {
                setItemVisible(leftButton, true);
            }
            if(rightIndex == childCount) {
                setItemVisible(rightButton, false);
            } else {
                setItemVisible(rightButton, true);
            }
            textLayout.requestLayout();
        }

        /**
         * GONE rather than INVISIBLE, so hidden items take no width, which is what lets trimming
         * narrow the row.
         */
        private void setItemVisible(View child, boolean visibility) {
            if(visibility) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
            child.requestLayout();
        }
    }
}
