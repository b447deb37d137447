/*
 * Shows a modal QR-code recharge prompt for one of two payment channels. The tip names the
 * channel, the amount and the user's own account, and the QR image loads asynchronously from qrUrl
 * into the dialog. The loaded bitmap is kept so the save button can write it out, and tapping the
 * tip copies the user's account. Confirming follows the same steps as the bank dialog: a non-empty
 * payer name, a SelectionFrame confirmation, then a request with money, payType and the payer
 * name, closing both dialogs on success.
 */
package com.altarel.im.chat.ui.dialog.money;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.ImageUtil;
import com.altarel.im.chat.util.ScreenUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.SelectionFrame;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ScanRechargeWxAlipayDialog extends Dialog {

    private Context context;

    private ImageView closeIv, codeIv;
    private TextView tipTv;

    private TextView saveTv;
    private TextView confirmTv;//确定
    private TextView cancelTv;//取消
    private EditText payNameEt;

    /**
     * Only the value 1 selects the WeChat label; any other value shows Alipay. The value is sent
     * unchanged as the type parameter.
     */
    private int payType;
    private String money;
    private String qrUrl;// 二维码图片URL
    /**
     * Null until the image load succeeds, and it stays null if the load fails, because errors are
     * ignored.
     */
    private Bitmap qrBitmap;

    public ScanRechargeWxAlipayDialog(Context context, int payType, String money, String qrUrl) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.payType = payType;
        this.money = money;
        this.qrUrl = qrUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before bindViews. fillTexts then needs codeIv already bound,
        // because the image callback writes to it.
        setContentView(R.layout.dialog_scan_rechrage_wx_alipay);
        bindViews();
        fillTexts();
        bindListeners();
        // As in the bank dialog, only the close icon, the cancel button or a successful submission
        // dismisses this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 90% of the screen width, truncated. For example, a 720-pixel screen gives 648.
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
        codeIv = findViewById(R.id.code_iv);
        saveTv = findViewById(R.id.save_tv);
        payNameEt = findViewById(R.id.etPayName);
    }

    private void fillTexts() {
        tipTv.setText(context.getString(
                R.string.scan_recharge_wx_alipay_tip1,
                context.getString(payType == 1 ? R.string.wechat : R.string.alipay),
                money,
                ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getAccount()));
        // The load completes later. On success showQrCode stores and displays the bitmap; on
        // failure ignoreError leaves the image view empty.
        ImageLoader.loadBitmap(context, qrUrl,
                this::showQrCode, ScanRechargeWxAlipayDialog::ignoreError);
    }

    private void showQrCode(Bitmap bitmap) {
        qrBitmap = bitmap;
        codeIv.setImageBitmap(qrBitmap);
    }

    private void bindListeners() {
        closeIv.setOnClickListener(this::onCloseClick);
        saveTv.setOnClickListener(this::onSaveClick);
        tipTv.setOnClickListener(this::onCopyAccountClick);
        confirmTv.setOnClickListener(this::onConfirmClick);
        cancelTv.setOnClickListener(this::onCancelClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onSaveClick(View v) {
        // If this is tapped before the QR image has loaded, qrBitmap is still null and is passed
        // to saveBitmap as it is.
        ImageUtil.saveBitmap(context, qrBitmap, true);
    }

    private void onCopyAccountClick(View view) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // Copies the same account shown in the tip text, looked up again at tap time.
            manager.setPrimaryClip(ClipData.newPlainText("Label", ApiConfig.getInstance(MyApplication.getInstance()).getSelf().getAccount()));
            ToastUtil.showToast(context, context.getString(R.string.label_communication) + context.getString(R.string.tip_copied_to_clipboard));
        }
    }

    private void onConfirmClick(View v) {
        submitPayment();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Same validation and two-step confirmation as the bank dialog. Only the type parameter
     * differs: here it comes from payType.
     */
    private void submitPayment() {
        final String payName = payNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(payName)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.not_pay_name));
            return;
        }
        SelectionFrame frame = new SelectionFrame(context);
        frame.setContent(null, context.getString(R.string.already_pay_ask), null, context.getString(R.string.already_pay), new SelectionFrame.SelectionListener() {
            @Override
            public void onConfirm() {
                LoadingHelper.showLoading(context);
                Map<String, String> p = new HashMap<>();
                p.put("money", money);
                // Sends the constructor's payType, the same value that chose the channel label in
                // the tip.
                p.put("type", String.valueOf(payType));
                p.put("payName", payName);
                HttpClient.request()
                        .url(ApiConfig.getInstance(context).getConfig().scanRechargeUrl)
                        .params(p)
                        .build()
                        .execute(new JsonCallback<ScanRecharge>(ScanRecharge.class) {
                            @Override
                            public void onResponse(ApiResponse<ScanRecharge> response) {
                                LoadingHelper.dismissLoading();
                                // When the check fails, the loading indicator is already gone but
                                // both dialogs stay open.
                                if (ResponseChecker.checkSuccess(context, response)) {
                                    ToastUtil.showToast(context,context.getString(R.string.wait_server_notify));
                                    frame.dismiss();
                                    ScanRechargeWxAlipayDialog.this.dismiss();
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
        // The frame cannot be cancelled. The code here closes it only after a successful response.
        frame.setCancelable(false);
        frame.setAutoDismiss(false);
        frame.show();
    }

    /**
     * Failure handler for the QR load that does nothing, so the image view stays empty and
     * qrBitmap stays null.
     */
    private static void ignoreError(Exception e) {
    }

}
