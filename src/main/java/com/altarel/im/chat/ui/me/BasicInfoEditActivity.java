/*
 * Edits the nickname. onCreate fills the nickname box and the phone text from the session, and the
 * title bar's right button sends the trimmed name to the user-update URL. Only when the server
 * answers with success is the session's nickname changed and RESULT_OK returned. A failed check or
 * a network error leaves the session unchanged and the screen open.
 */
package com.altarel.im.chat.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Edits the user's nickname: saved on the server, then in the session, and the caller gets
 * RESULT_OK.
 */
public class BasicInfoEditActivity extends BaseActivity {
    private EditText nickNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info_edit);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.me_basic_info);
        TextView save = findViewById(R.id.tv_title_right);
        save.setText(R.string.finish);
        save.setOnClickListener(v -> save());
        nickNameEdit = findViewById(R.id.etNickName);
        nickNameEdit.setText(appConfig.getSelf().getNickName());
        ((TextView) findViewById(R.id.tvPhone)).setText(appConfig.getSelf().getTelephoneNoAreaCode());
    }

    private void save() {
        // Because the name is trimmed, a name of only spaces counts as empty and is refused before
        // any request.
        String nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.show(context, R.string.me_nick_name_empty);
            return;
        }
        // The loading indicator is dismissed on both the response path and the error path, so each
        // request that shows it also hides it.
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        HttpClient.request().url(appConfig.getConfig().userUpdateUrl).params(params).build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // The session copy is updated in place, not reloaded, so it matches
                            // the name the server accepted.
                            appConfig.getSelf().setNickName(nickName);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
