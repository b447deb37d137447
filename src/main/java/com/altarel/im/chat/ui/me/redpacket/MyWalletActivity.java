/*
 * Shows the server's wallet balance and opens the screens and dialogs for paying, receiving,
 * transfers, records, the pay password and recharge. The balance is fetched anew in onResume, so
 * it refreshes whenever the user comes back from one of those screens. Each fetch also updates the
 * cached self user in appConfig. Recharge goes from an input dialog to an amount check, then to a
 * choice between a bank transfer dialog and a QR code dialog.
 */
package com.altarel.im.chat.ui.me.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.bean.User;
import com.altarel.im.chat.pay.TransferRecordActivity;
import com.altarel.im.chat.pay.new_ui.MobileRemitNumberActivity;
import com.altarel.im.chat.pay.new_ui.PaymentOrReceiptActivity;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.dialog.money.ScanRechargeBandDialog;
import com.altarel.im.chat.ui.dialog.money.ScanRechargeWxAlipayDialog;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.dialog.SingleInputDialog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * The wallet: the balance on the server, and the ways in and out of it (pay / receive codes,
 * transfer to a phone number, recharge, the records, the pay password).
 */
public class MyWalletActivity extends BaseActivity {
    /**
     * Filled by loadBalance; it keeps its layout text until the first answer arrives.
     */
    private TextView balanceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyWalletActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_wallet);
        balanceView = findViewById(R.id.wallet_balance);
        // Passes the user's own id, read at the moment of the click.
        findViewById(R.id.wallet_pay_receive).setOnClickListener(v -> PaymentOrReceiptActivity.launch(context, appConfig.getSelf().getUserId()));
        findViewById(R.id.wallet_remit).setOnClickListener(v -> MobileRemitNumberActivity.launch(context));
        // The input dialog hands back a view whose text is the typed amount, and that text goes to
        // onAmount to be checked.
        findViewById(R.id.wallet_recharge).setOnClickListener(v -> SingleInputDialog.showInputDialog(this,
                getString(R.string.recharge), getString(R.string.recharge_amount_hint), null, input -> onAmount(((TextView) input).getText().toString())));
        findViewById(R.id.wallet_records).setOnClickListener(v -> startActivity(new Intent(context, TransferRecordActivity.class)));
        findViewById(R.id.wallet_pay_password).setOnClickListener(v -> startActivity(new Intent(context, ChangePayPasswordActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first show, since onResume follows onCreate.
        loadBalance();
    }

    private void loadBalance() {
        HttpClient.request()
                .url(appConfig.getConfig().walletBalanceUrl)
                .params(new HashMap<>())
                .build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // The cached self user is updated as well, so other code reading
                            // appConfig gets the new balance.
                            appConfig.getSelf().setBalance(response.getData().getBalance());
                            balanceView.setText(MoneyFormatter.format(response.getData().getBalance()));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /** The amount is typed: the user picks how to pay it in. */
    private void onAmount(String money) {
        // Amounts that parse to zero or less, such as "0", are refused with the amount hint.
        if (MoneyFormatter.parse(money) <= 0) {
            ToastUtil.show(context, R.string.recharge_amount_hint);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.recharge)
                .setItems(new String[]{getString(R.string.recharge_bank), getString(R.string.wechat), getString(R.string.alipay)}, (dialog, which) -> {
                    // Item 0 is the bank; items 1 and 2 are the two QR options, in list order.
                    if (which == 0) {
                        new ScanRechargeBandDialog(context, getString(R.string.recharge_payee_name),
                                getString(R.string.recharge_payee_account), getString(R.string.recharge_payee_bank), money).show();
                    } else {
                        // The item index also picks the QR image: index 2, for example, loads
                        // "/recharge/qr2.png" from the server address. The index is passed to the
                        // dialog together with the amount.
                        new ScanRechargeWxAlipayDialog(context, which, money,
                                appConfig.getServerAddress() + "/recharge/qr" + which + ".png").show();
                    }
                })
                .show();
    }
}
