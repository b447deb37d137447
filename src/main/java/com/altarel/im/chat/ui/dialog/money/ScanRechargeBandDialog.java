/*
 * Shows a modal bank-transfer recharge prompt. The payee name, account and bank from the
 * constructor fill three text rows, each with a copy-to-clipboard icon, and a tip shows the user's
 * own account from ApiConfig, which is copied when the tip is tapped. Confirming needs a non-empty
 * payer name and then a second confirmation in a SelectionFrame; only then are money, a fixed type
 * and the payer name posted to the recharge URL. On a successful response both the frame and this
 * dialog close; on an error or a failed check the code here dismisses neither, so the user can
 * retry.
 */
package com.altarel.im.chat.ui.dialog.money;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.redpacket.ScanRecharge;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.ScreenUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ScanRechargeBandDialog extends Dialog {

    /**
     * Strings, clipboard access and toasts all go through this constructor context, while the
     * window width uses getContext().
     */
    private Context context;

    private ImageView closeIv;
    private TextView tipTv;
    private TextView body1Tv;
    private TextView body2Tv;
    private TextView body3Tv;
    private ImageView copyIv1, copyIv2, copyIv3;
    private TextView cancelTv;//取消
    private TextView confirmTv;//确定
    private EditText payNameEt;

    /**
     * These are set once in the constructor and never changed; money is sent exactly as given,
     * with no check in this class.
     */
    private String payeeName;
    private String payeeAccount;
    private String payeeBank;
    private String money;

    public ScanRechargeBandDialog(Context context, String name, String account, String bank, String money) {
        super(context, R.style.MyDialog);
        this.context = context;
        payeeName = name;
        payeeAccount = account;
        payeeBank = bank;
        this.money = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById has nothing to search
        // until content exists.
        setContentView(R.layout.dialog_scan_rechrage_band);
        bindViews();
        fillTexts();
        bindListeners();
        // Back presses and outside taps do not close the dialog. Only the close icon, the cancel
        // button or a successful submission dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Width is 90% of the screen width. For example, a 1080-pixel screen gives 972, and the
        // int cast drops any fraction.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9);
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void bindViews() {
        closeIv = findViewById(R.id.close_iv);
        tipTv = findViewById(R.id.tip_tv);
        confirmTv = findViewById(R.id.confirm);
        cancelTv = findViewById(R.id.cancel);
        body1Tv = findViewById(R.id.tv1);
        body2Tv = findViewById(R.id.tv2);
        body3Tv = findViewById(R.id.tv3);
        copyIv1 = findViewById(R.id.iv1);
        copyIv2 = findViewById(R.id.iv2);
        copyIv3 = findViewById(R.id.iv3);
        payNameEt = findViewById(R.id.etPayName);
    }

    private void fillTexts() {
        // The tip embeds the current user's account, which onCopyAccountClick looks up again when
        // the tip is tapped.
        tipTv.setText(context.getString(R.string.scan_recharge_band_tip1, ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getAccount()));
        body1Tv.setText(context.getString(R.string.scan_recharge_band_body1, payeeName));
        body2Tv.setText(context.getString(R.string.scan_recharge_band_body2, payeeAccount));
        body3Tv.setText(context.getString(R.string.scan_recharge_band_body3, payeeBank));
    }

    private void bindListeners() {
        closeIv.setOnClickListener(this::onCloseClick);
        copyIv1.setOnClickListener(this::onCopyPayeeNameClick);
        copyIv2.setOnClickListener(this::onCopyPayeeAccountClick);
        copyIv3.setOnClickListener(this::onCopyPayeeBankClick);
        tipTv.setOnClickListener(this::onCopyAccountClick);
        confirmTv.setOnClickListener(this::onConfirmClick);
        cancelTv.setOnClickListener(this::onCancelClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onCopyPayeeNameClick(View v) {
        // The three payee copy handlers differ only in which field they copy. If the clipboard
        // service is unavailable, nothing is copied and no toast appears.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("Label", payeeName));
            ToastUtil.showToast(context, context.getString(R.string.tip_copied_to_clipboard));
        }
    }

    private void onCopyPayeeAccountClick(View v) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("Label", payeeAccount));
            ToastUtil.showToast(context, context.getString(R.string.tip_copied_to_clipboard));
        }
    }

    private void onCopyPayeeBankClick(View v) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("Label", payeeBank));
            ToastUtil.showToast(context, context.getString(R.string.tip_copied_to_clipboard));
        }
    }

    private void onCopyAccountClick(View view) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("Label", ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getAccount()));
            // Unlike the payee copies, this toast prefixes the label_communication string to the
            // copied notice.
            ToastUtil.showToast(context, context.getString(R.string.label_communication) + context.getString(R.string.tip_copied_to_clipboard));
        }
    }

    private void onConfirmClick(View v) {
        submitPayment();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void submitPayment() {
        // The input is trimmed, so a name of only spaces counts as empty and stops here, before
        // any prompt or request.
        final String payName = payNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(payName)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.not_pay_name));
            return;
        }
        // A second prompt must be confirmed before anything is sent. Its onCancel is empty, so
        // declining leaves both dialogs as they are.
        SelectionFrame frame = new SelectionFrame(context);
        frame.setContent(null, context.getString(R.string.already_pay_ask), null, context.getString(R.string.already_pay), new SelectionFrame.SelectionListener() {
            @Override
            public void onConfirm() {
                // Both onResponse and onError dismiss the loading indicator, so each outcome of
                // the request clears it once.
                LoadingHelper.showLoading(context);
                Map<String, String> p = new HashMap<>();
                p.put("money", money);
                // This dialog always sends type 3, unlike the QR dialog, which sends its payType.
                p.put("type", String.valueOf(3));
                p.put("payName", payName);
                HttpClient.request()
                        .url(ApiConfig.getInstance(context).getConfig().scanRechargeUrl)
                        .params(p)
                        .build()
                        .execute(new JsonCallback<ScanRecharge>(ScanRecharge.class) {
                            @Override
                            public void onResponse(ApiResponse<ScanRecharge> response) {
                                LoadingHelper.dismissLoading();
                                // Whether the response succeeded is decided by ResponseChecker;
                                // when it fails, nothing in this callback closes either dialog.
                                if (ResponseChecker.checkSuccess(context, response)) {
                                    ToastUtil.showToast(context,context.getString(R.string.wait_server_notify));
                                    // The frame closes first, then the outer dialog. The outer
                                    // dialog is reached through the qualified this because plain
                                    // this is the callback.
                                    frame.dismiss();
                                    ScanRechargeBandDialog.this.dismiss();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                LoadingHelper.dismissLoading();
                                ToastUtil.showNetworkError(context);
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
        // Set before show. In this code, frame.dismiss is called only from the success callback.
        frame.setCancelable(false);
        frame.setAutoDismiss(false);
        frame.show();
    }

}
