/*
 * Lets the user type a phone number, look that account up through the user-search endpoint and
 * continue to the transfer screen for it. onCreate computes a bottom margin of one third of the
 * screen height before initViews lays out the confirm button, focuses the input, opens the
 * keyboard and dims the button while the field is empty. A click sends the trimmed input to
 * searchUser, whose callback dismisses the loading indicator and then rejects the user's own
 * account or launches TransferMoneyActivity with the found id and nickname plus the entered
 * number. phoneNumber is written on click and read later inside that callback.
 */
package com.altarel.im.chat.pay.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.im.R;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.pay.TransferMoneyActivity;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.view.ClearEditText;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MobileRemitNumberActivity extends BaseActivity {

    private ClearEditText etPhone;
    private Button btnSend;
    /**
     * Written on each click and read by the search callback, so it holds the last submitted input.
     */
    private String phoneNumber;
    /**
     * One third of the display height after onCreate, used as the confirm button's bottom margin;
     * 0 before that.
     */
    private int distance = 0;
    private LinearLayout.LayoutParams sendButtonParams;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MobileRemitNumberActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_remit_number);
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);

        distance = getWindowManager().getDefaultDisplay().getHeight();

        // E.g. a display 1920 pixels high gives a 640-pixel bottom margin.
        distance = distance / 3;

        // initViews must come after the distance calculation because it copies distance into the
        // button margins.
        initViews();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        etPhone = findViewById(R.id.cet_phone);
        btnSend = findViewById(R.id.bt_sure);
        btnSend.setAlpha(0.6f);
        // The cast requires the button's parent to be a LinearLayout; margins become 15dp on the
        // left and right and distance below.
        sendButtonParams = (LinearLayout.LayoutParams) btnSend.getLayoutParams();
        sendButtonParams.setMargins(DensityUtil.dp2px(this, 15.0f), 0, DensityUtil.dp2px(this, 15.0f), distance);
        btnSend.setLayoutParams(sendButtonParams);
        showInput(etPhone);
        etPhone.addTextChangedListener(textWatcher);
        ButtonStyler.apply(this, btnSend);
        btnSend.setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {
        phoneNumber = etPhone.getText().toString().trim();
        // Whitespace-only input trims to empty, so no request is sent.
        if (!TextUtils.isEmpty(phoneNumber)) {
            searchUser(phoneNumber);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Alpha 0.6 marks the button as inactive while the field is empty; the button stays
            // clickable, and the empty check in onSendClick is what blocks an empty submit.
            btnSend.setAlpha(TextUtils.isEmpty(s.toString()) ? 0.6f : 1.0f);
        }
    };

    public void showInput(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard whenever the window gains focus,
        // on top of the one-off showSoftInput request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void searchUser(String nickname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // The query asks for page 0 with a single result and active set to 0, sending the
        // submitted text under the nickname key.
        params.put("pageIndex", String.valueOf(0));
        params.put("pageSize", "1");
        params.put("nickname", nickname);
        params.put("active", String.valueOf(0));
        LoadingHelper.showLoading(this);
        HttpClient.request().url(appConfig.getConfig().userSearchUrl).params(params).build().execute(new JsonListCallback<User>(User.class) {
            @Override
            public void onResponse(ListResponse<User> response) {
                handleUserResult(response);
            }

            public void handleUserResult(ListResponse<User> response) {
                LoadingHelper.dismissLoading();
                List<User> users = response.getData();
                // A null or empty result list leaves the screen unchanged apart from the loading
                // indicator being removed.
                if (users != null && users.size() > 0) {
                    // The single hit is compared with the signed-in user's id, so a transfer to
                    // one's own account stops here with a toast.
                    if (users.get(0).getUserId().equals(appConfig.getSelf().getUserId())) {
                        Toast.makeText(MobileRemitNumberActivity.this, MobileRemitNumberActivity.this.getResources().getString(R.string.not_self), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TransferMoneyActivity.launch(MobileRemitNumberActivity.this, users.get(0).getUserId(), users.get(0).getNickName(), phoneNumber);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // The error path also dismisses loading before showing the network message,
                // matching the success path.
                LoadingHelper.dismissLoading();
                Toast.makeText(MobileRemitNumberActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
