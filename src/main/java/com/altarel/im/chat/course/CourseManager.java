package com.altarel.im.chat.course;

import android.view.View;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a course: a list of chat messages picked one by one (state 1 while recording, 0
 * otherwise); {@link #getMessages} gives the recorded ones.
 */
public class CourseManager {
    private static final CourseManager instance = new CourseManager();
    private final List<ChatMessage> messages = new ArrayList<>();
    private int state;

    public static CourseManager getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void startRecord(ChatMessage first) {
        // Starting drops any earlier recording; the picked message becomes the first.
        messages.clear();
        messages.add(first);
        state = 1;
    }

    public void addMessage(ChatMessage message, String agentUserId) {
        // Appends whatever the state; the same message can be added twice.
        messages.add(message);
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    /** The record item reads "record" or, while recording, "add to the course". */
    public void bindRecordView(TextView recordView, ChatMessage message) {
        recordView.setText(state == 0 ? R.string.record_course_tip : R.string.record_course_add);
        // Hides the item for messages already recorded. Otherwise it keeps its current visibility.
        recordView.setVisibility(messages.contains(message) ? View.GONE : recordView.getVisibility());
    }
}
