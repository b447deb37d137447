/*
 * Lets a visitor pick a star rating and write a comment, then posts companyMpId, grade and content
 * to the configured endpoint. Its arguments are VisitorGradeActivity's extras. On a successful
 * response it records the time in VisitorGradeActivity.lastGradeTime, which throttles the next
 * start. It then marks the rated message as graded in ChatDao when a packetId was given. Finally
 * it tells the host activity through OnGradeListener, which makes the activity finish.
 */
package com.altarel.im.chat.service.visitor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.ChatDao;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ToastUtil;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 访客打分界面，可以通过{@link VisitorGradeActivity#start} 启动
 */
public class VisitorGradeFragment extends BaseFragment {

    /**
     * Shows the word for the current star count.
     */
    private TextView starText;
    private BaseRatingBar ratingBar;
    /**
     * Free-text comment sent as content; it is read only at submit time.
     */
    private TextView contentEdit;
    /**
     * Sent as companyMpId, and used with packetId to mark the stored message.
     */
    private String friendId;
    private String packetId;
    private String toId;

    @Override
    protected void onInit(Bundle savedInstanceState, boolean created) {
        initViews();
        loadArguments();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        packetId = args.getString("packetId");
        friendId = args.getString("friendId");
        toId = args.getString("toId");
    }

    /**
     * 初始化View
     */
    private void initViews() {
        starText = findViewById(R.id.tvStar);
        ratingBar = findViewById(R.id.rbStart);

        // Star words are indexed by rating minus one, so a rating of 3.0 shows gradeWords[2]. The
        // int cast truncates fractions, so 3.5 also shows index 2.
        String[] gradeWords = getResources().getStringArray(R.array.service_grade_star);
        ratingBar.setOnRatingChangeListener((ratingBar, rating, fromUser) -> {
            starText.setText(gradeWords[((int) rating) - 1]);
        });
        // Sets the label once from the initial rating, so it matches before any change event
        // arrives.
        starText.setText(gradeWords[(int) (ratingBar.getRating()) - 1]);

        contentEdit = findViewById(R.id.etContent);
        Button submitButton = findViewById(R.id.btnCommit);
        ButtonStyler.apply(requireContext(), submitButton);
        submitButton.setOnClickListener(this::onCommitClick);
    }

    private void onCommitClick(View v) {
        submitGrade();
    }

    /**
     * 提交分数
     */
    private void submitGrade() {
        // The same truncation applies to the value sent: 4.5 stars is submitted as "4".
        int grade = (int) (ratingBar.getRating());
        String content = contentEdit.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("companyMpId", friendId);
        params.put("grade", String.valueOf(grade));
        params.put("content", content);

        // Results come back through the JsonCallback; Void.class means no response data is used
        // beyond the success check.
        HttpClient.request()
                .url(ApiConfig.getInstance(requireContext()).getConfig().endpoint)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The fragment may be detached by the time the reply arrives, and
                        // requireContext throws in that state, so both callbacks return early.
                        if (!isAdded()) return;
                        ToastUtil.showError(requireContext());
                    }

                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        if (!isAdded()) return;
                        // If ResponseChecker rejects the response, the throttle time, the graded
                        // mark and the activity result all stay unchanged.
                        if (ResponseChecker.checkSuccess(requireContext(), response)) {
                            ToastUtil.show(requireContext(), R.string.service_grade_success);
                            // From now on, VisitorGradeActivity.start refuses to reopen this page
                            // for 10 seconds.
                            VisitorGradeActivity.lastGradeTime = System.currentTimeMillis();

                            // A message opened without a packetId is still graded, but no database
                            // row is marked.
                            if (!TextUtils.isEmpty(packetId)) {
                                // 将消息标记为已打分
                                ChatDao.getInstance().markGraded(appConfig.getSelf().getUserId(),
                                        friendId, packetId, true);
                            }

                            // 通知Activity状态改变
                            if (getActivity() instanceof OnGradeListener) {
                                ((OnGradeListener) getActivity()).onGradeSubmitted();
                            }
                        }
                    }

                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_visitor_grade;
    }

    /**
     * 打分成功的回调
     */
    interface OnGradeListener {
        /**
         * Called only after a successful submit; VisitorGradeActivity implements it to finish with
         * RESULT_OK.
         */
        void onGradeSubmitted();
    }

}
