/*
 * Account security screen with an auth-login switch kept in step with the server, plus device-lock
 * and lock-free switches backed by DeviceLockHelper. On creation it fetches the privacy setting,
 * saves it locally, and then sets the auth switch from the stored value. Only after a 200 ms delay
 * does it attach the switch's listener, so the initial setChecked does not send an update.
 * Toggling auth login posts the new value and stores it on success, and flips the switch back on a
 * network error. Turning device lock off goes through DeviceLockActivity for a result, and
 * onResume re-reads the lock state each time the screen is shown.
 */
package com.altarel.im.chat.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.PrivacySetting;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.PrivacySettingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.lock.ChangeDeviceLockPasswordActivity;
import com.altarel.im.chat.ui.lock.DeviceLockActivity;
import com.altarel.im.chat.ui.lock.DeviceLockHelper;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 账户安全与隐私设置的界面
 */
public class SecureSettingActivity extends BaseActivity {

    /**
     * A RESULT_OK reply to this request clears the device lock.
     */
    public static final int REQUEST_CODE_DEVICE_LOCK = 1;
    private SwitchButton authLoginSwitch;
    private View changePasswordRow;
    private SwitchButton deviceLockSwitch;
    private View deviceLockDetail;
    private SwitchButton deviceLockFreeSwitch;
    /**
     * Held in a field so registerAuthListener can attach it after the initial state has been
     * applied.
     */
    private final SwitchButton.OnCheckedChangeListener authLoginListener;

    public SecureSettingActivity() {
        authLoginListener = (switchButton, isChecked) -> this.onAuthLoginChanged(switchButton, isChecked);
    }

    private void onAuthLoginChanged(SwitchButton switchButton, boolean isChecked) {
        //开启登录需要验证
        if (switchButton.getId() == R.id.sbAuthLogin) {
            updateAuthLogin(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_setting);

        initTitleBar();
        initViews();

        loadSecureSettings();

        deviceLockSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onDeviceLockChanged(switchButton, isChecked));
        changePasswordRow.setOnClickListener(view -> onChangePasswordClick(view));

        deviceLockFreeSwitch.setChecked(DeviceLockHelper.isDeviceLockFree());
        deviceLockFreeSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> onDeviceLockFreeChanged(switchButton, isChecked));
    }

    private void onDeviceLockChanged(SwitchButton switchButton, boolean isChecked) {
        // Unchecking does not disable the lock directly. It opens DeviceLockActivity, and the lock
        // is cleared only when that activity returns RESULT_OK. Checking shows the change-password
        // row and opens password setup.
        if (!isChecked) {
            DeviceLockActivity.startForResult(this, REQUEST_CODE_DEVICE_LOCK);
        } else {
            changePasswordRow.setVisibility(View.VISIBLE);
            ChangeDeviceLockPasswordActivity.start(this);
        }
    }

    private void onChangePasswordClick(View view) {
        ChangeDeviceLockPasswordActivity.start(this);
    }

    private static void onDeviceLockFreeChanged(SwitchButton switchButton, boolean isChecked) {
        DeviceLockHelper.setDeviceLockFree(isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceLockState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Non-OK results leave the lock untouched. The switch is then restored from
        // DeviceLockHelper by refreshDeviceLockState in onResume.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_DEVICE_LOCK) {
            DeviceLockHelper.clearDeviceLock();
            refreshDeviceLockState();
        }
    }

    private void refreshDeviceLockState() {
        // Both switches and the detail row follow the stored state, not the switch position, which
        // undoes any toggle whose flow was cancelled.
        boolean isEnabled = DeviceLockHelper.isDeviceLockEnabled();
        deviceLockSwitch.setChecked(isEnabled);
        if (isEnabled) {
            deviceLockDetail.setVisibility(View.VISIBLE);
        } else {
            deviceLockDetail.setVisibility(View.GONE);
        }

        isEnabled = DeviceLockHelper.isDeviceLockFree();
        deviceLockFreeSwitch.setChecked(isEnabled);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        //返回按钮
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.secure_settings);
    }

    private void initViews() {
        authLoginSwitch = findViewById(R.id.sbAuthLogin);
        deviceLockSwitch = findViewById(R.id.sbDeviceLock);
        deviceLockFreeSwitch = findViewById(R.id.sbDeviceLockFree);
        deviceLockDetail = findViewById(R.id.llDeviceLockDetail);
        changePasswordRow = findViewById(R.id.rlChangeDeviceLockPassword);

        // The auth-login row is shown only when the server config enables it.
        if (appConfig.getConfig().authLoginEnabled) {
            findViewById(R.id.rlAuthLogin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rlAuthLogin).setVisibility(View.GONE);
        }
    }

    private void loadSecureSettings() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("userId", appConfig.getSelf().getUserId());

        LoadingHelper.showLoading(this);
        HttpClient.request().url(appConfig.getConfig().getPrivacyUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<PrivacySetting>(PrivacySetting.class) {
                    @Override
                    public void onResponse(ApiResponse<PrivacySetting> response) {
                        LoadingHelper.dismissLoading();
                        // On a failed check the previously stored setting is kept. syncAuthSwitch
                        // runs on both the success and error paths, so the listener is always
                        // attached.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            PrivacySetting setting = response.getData();
                            PrivacySettingHelper.savePrivacySetting(context, setting);
                        }
                        syncAuthSwitch();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                        syncAuthSwitch();
                    }
                });
    }

    private void syncAuthSwitch() {
        PrivacySetting setting = PrivacySettingHelper.getPrivacySetting(SecureSettingActivity.this);
        // An authSwitch of 1 means on; any other value shows the switch as off.
        authLoginSwitch.setChecked(setting.getAuthSwitch() == 1);

        authLoginSwitch.postDelayed(() -> registerAuthListener(), 200);
    }

    private void registerAuthListener() {
        authLoginSwitch.setOnCheckedChangeListener(authLoginListener);
    }

    private void updateAuthLogin(boolean needAuth) {
        // Touch stays disabled while the request runs, which blocks a second toggle. Both
        // callbacks turn it back on.
        authLoginSwitch.setEnableTouch(false);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);

        params.put("userId", appConfig.getSelf().getUserId());
        params.put("authSwitch", needAuth ? "1" : "0");


        HttpClient.request().url(appConfig.getConfig().updatePrivacyUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        authLoginSwitch.setEnableTouch(true);
                        // If the server rejects the change, the switch keeps its new position and
                        // the stored value is not updated. Only onError flips the switch back.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            PrivacySetting setting = PrivacySettingHelper.getPrivacySetting(context);
                            setting.setAuthSwitch(needAuth ? 1 : 0);
                            PrivacySettingHelper.savePrivacySetting(context, setting);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        authLoginSwitch.setEnableTouch(true);
                        authLoginSwitch.setChecked(!needAuth);
                        ToastUtil.showNetworkError(context);
                    }
                });
    }
}
