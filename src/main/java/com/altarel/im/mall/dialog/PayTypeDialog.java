/*
 * Shows a bottom-style dialog listing the payment methods named in the given list, where each of
 * "BALANCE", "ALIPAY" and "WXPAY" reveals a matching row. Tapping a row passes that same string to
 * the select listener and dismisses the dialog. The cancel listener hears only about a cancel such
 * as the back key, because touching outside is turned off. The rows are shown and wired in
 * onCreate, so the list must be ready when the dialog is built, and both listeners are called
 * without a null check.
 */
package com.altarel.im.mall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.ScreenUtil;
import com.altarel.im.chat.util.ThemeManager;
import com.altarel.im.chat.util.ToastUtil;

import java.util.List;

public class PayTypeDialog extends Dialog {

    private PayTypeSelectListener selectListener;
    private List<String> payTypes;
    private PayCanceledListener cancelListener;

    public static void showDialog(Context ctx, List<String> payTypes, PayTypeSelectListener selectListener, PayCanceledListener cancelListener) {
        PayTypeDialog dialog = new PayTypeDialog(ctx, payTypes, selectListener, cancelListener);
        dialog.show();
    }

    /**
     * The BottomDialog style is applied in the super call. The list and listeners are only stored
     * here and are first read when onCreate runs on show.
     */
    public PayTypeDialog(Context context, List<String> payTypes, PayTypeSelectListener selectListener, PayCanceledListener cancelListener) {
        super(context, R.style.BottomDialog);
        this.payTypes = payTypes;
        this.selectListener = selectListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_dialog_pay_type);
        setCanceledOnTouchOutside(false);
        setupPayOptions();

        // The selection paths and the empty case call dismiss rather than cancel, so this listener
        // does not fire after a pay type is picked or when no type is available.
        setOnCancelListener(dialog -> {
            notifyPayCanceled(dialog);
        });
    }

    private void notifyPayCanceled(DialogInterface dialog) {
        cancelListener.onPayCanceled();
    }

    /**
     * 设置支付方式选择区域，根据传入的支付名称显示对应的控件。
     * 显示在最前面的支付方式会被默认选中。
     */
    private void setupPayOptions() {
        // The first row revealed in the fixed order balance, Alipay, WeChat becomes the checked
        // one, whatever the order in payTypes; for ["WXPAY","ALIPAY"] the Alipay row is marked.
        ViewGroup checkedOption = null;

        if (payTypes.contains("BALANCE")) {
            ViewGroup view = findViewById(R.id.rlBalance);
            view.setVisibility(View.VISIBLE);
            TextView tvBalance = view.findViewById(R.id.tvBalance);
            // The balance row shows the current user's balance, formatted by MoneyFormatter and
            // put into the string resource's placeholder.
            tvBalance.setText(getContext().getString(R.string.mall_pay_type_balance_place_holder, MoneyFormatter.format(ApiConfig.getInstance(getContext()).getSelf().getBalance())));
            view.setOnClickListener(this::onBalanceClick);
            checkedOption = view;
        }
        if (payTypes.contains("ALIPAY")) {
            ViewGroup view = findViewById(R.id.rlAlipay);
            view.setVisibility(View.VISIBLE);
            if (checkedOption == null) checkedOption = view;
            view.setOnClickListener(this::onAlipayClick);
        }
        if (payTypes.contains("WXPAY")) {
            ViewGroup view = findViewById(R.id.rlWechat);
            view.setVisibility(View.VISIBLE);
            if (checkedOption == null) checkedOption = view;
            view.setOnClickListener(this::onWechatClick);
        }

        // None of the three known strings was present, so the user sees a toast and the dialog
        // closes right after it is created.
        if (checkedOption == null) {
            ToastUtil.show(getContext(), R.string.mall_tip_pay_type_empty);
            dismiss();
        } else {
            // Only the first ImageView child of the chosen row gets the checked drawable and the
            // theme-colored tint; the loop stops there.
            for (int i = 0; i < checkedOption.getChildCount(); i++) {
                View child = checkedOption.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageResource(R.drawable.mall_pay_type_checked);
                    ((ImageView) child).setImageTintList(ColorStateList.valueOf(ThemeManager.getInstance(getContext()).getThemeColor()));
                    break;
                }
            }
        }

        // 调整界面大小
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90 percent of the screen width, e.g. 972 pixels on a 1080-pixel screen, with
        // the window centered.
        params.width = (int) (0.9 * ScreenUtil.getScreenWidth(getContext()));
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void onBalanceClick(View v) {
        selectListener.onPayTypeSelected("BALANCE");
        dismiss();
    }

    private void onAlipayClick(View v) {
        selectListener.onPayTypeSelected("ALIPAY");
        dismiss();
    }

    private void onWechatClick(View v) {
        selectListener.onPayTypeSelected("WXPAY");
        dismiss();
    }


    /**
     * 选择付款方式后的监听器
     */
    public interface PayTypeSelectListener {
        void onPayTypeSelected(String payType);
    }

    /**
     * 取消付款后的监听器
     */
    public interface PayCanceledListener {
        void onPayCanceled();
    }
}
