/*
 * Lets the user set a six-digit password for hidden conversations by typing it twice. The
 * TextWatcher and the finish handler share state: the first complete entry is kept in password,
 * and firstEntry tracks which step is active. The finish button is shown only when the second
 * entry matches. Finishing posts the password to the server; on success it is stored locally,
 * EventHideChatPasswordCreated is posted, and a dialog offers a friend search. Every way out of
 * that dialog closes the activity.
 */
package com.altarel.im.chat.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.EventHideChatPasswordCreated;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.search.SearchAllActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.PasswordInputView;
import com.altarel.im.chat.view.SelectionFrame;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import okhttp3.Call;

public class SetupHideChatPasswordActivity extends BaseActivity {

    private TextView tipView;
    private String password;
    /**
     * True while waiting for the first six-character entry, false while waiting for the
     * confirmation entry.
     */
    private boolean firstEntry = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetupHideChatPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_hide_chat_password);
        // Both setup steps call findViewById, so they must run after setContentView.
        setupTitleBar();
        setupViews();
    }

    /**
     * 设置标题
     */
    private void setupTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(view -> onBackClicked(view));
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.gain_set_up_hide_conversation_password));
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 设置视图
     */
    private void setupViews() {
        tipView = findViewById(R.id.tvTip);

        TextView finishView = findViewById(R.id.tvFinish);
        ButtonStyler.apply(this, finishView);
        finishView.setOnClickListener(view -> onFinishClicked(view));

        PasswordInputView passwordView = findViewById(R.id.passwordInputView);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the finish button, so it can only be pressed right after a
                // matching second entry is complete.
                finishView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shorter lengths do nothing. Clearing the field with setText("") re-enters this
                // watcher with length 0, which is also ignored.
                if (s.length() == 6) {
                    if (firstEntry) {
                        firstEntry = false;
                        password = s.toString();
                        // For example, typing 123456 stores it and clears the field so the user
                        // can confirm it.
                        passwordView.setText("");
                        tipView.setText(R.string.gain_input_twice_set_up_hide_conversation_password);
                        return;
                    }
                    // Entering 123456 again shows the finish button. Entering 123457 instead
                    // clears the field and restarts from the first step.
                    if (s.toString().equals(password)) {
                        finishView.setVisibility(View.VISIBLE);
                    } else {
                        passwordView.setText("");
                        // The stored password stays until the next first entry overwrites it, but
                        // finish stays hidden until a new pair of entries matches.
                        firstEntry = true;
                        tipView.setText(R.string.tip_change_pay_password_input_incorrect);
                        finishView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 完成点击
     *
     * @param view view
     */
    private void onFinishClicked(View view) {
        // The loading indicator is dismissed in both callbacks, whatever the outcome.
        LoadingHelper.showLoading(this);
        HttpClient.request()
                .url(appConfig.getConfig().hideChatPasswordUrl)
                .params(Collections.singletonMap("password", password))
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(final ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        // Nothing is stored or broadcast unless the response passes
                        // ResponseChecker.
                        if (!ResponseChecker.checkSuccess(SetupHideChatPasswordActivity.this, response)) {
                            return;
                        }
                        // The key includes the user id, so each account on the device keeps its
                        // own hidden-chat password.
                        PreferenceUtil.put(context, "hideChatPassword" + appConfig.getSelf().getUserId(), password);
                        EventBus.getDefault().post(new EventHideChatPasswordCreated());

                        SelectionFrame frame = new SelectionFrame(context);
                        // Cancel just closes the activity. Confirm opens SearchAllActivity in
                        // "friend" mode and then closes this activity.
                        frame.setContent(null, getString(R.string.gain_hide_conversation_tip1), getString(R.string.cancel), getString(R.string.search), new SelectionFrame.SelectionListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }

                            @Override
                            public void onConfirm() {
                                SearchAllActivity.start(context, "friend");
                                finish();
                            }
                        });
                        // Dismissing the dialog any other way also finishes, so the user never
                        // returns to the password screen after success.
                        frame.setOnDismissListener(dialog -> onDismissed(dialog));
                        frame.show();
                    }

                    private void onDismissed(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // On a network error the activity stays open with the confirmed password
                        // intact, so finish can be pressed again.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
