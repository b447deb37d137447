/*
 * Tests the wallet screens against the test servers, checking balances and records on the fake
 * server after each action. Each test starts with wallet(), which sets user 10001's pay password
 * on the server, signs in, opens the wallet from the Me tab and waits for the shown balance to
 * match the server's. From there the transfer, recharge and pay/receive flows each follow
 * Robolectric's started Intents and dialogs step by step. Money is compared as doubles within
 * 0.001.
 */
package com.altarel.im.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.pay.TransferMoneyActivity;
import com.altarel.im.chat.pay.TransferRecordActivity;
import com.altarel.im.chat.pay.new_ui.MobileRemitNumberActivity;
import com.altarel.im.chat.pay.new_ui.PaymentOrReceiptActivity;
import com.altarel.im.chat.ui.me.redpacket.ChangePayPasswordActivity;
import com.altarel.im.chat.ui.me.redpacket.MyWalletActivity;
import com.altarel.im.chat.util.MoneyFormatter;
import com.altarel.im.chat.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, pay / receive codes, transfer by phone number, recharge, records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {
    /**
     * Reads the balance from the fake server's user record, not from the screen. It gives the
     * exact before and after values used in the asserts.
     */
    private static double balance(String userId) {
        return TestServers.api.user(userId).getDoubleValue("balance");
    }

    private static MyWalletActivity wallet() throws Exception {
        TestServers.start();
        // The pay password is put on the server's record before sign-in. "123456" is the right one
        // in the transfer test.
        TestServers.api.user("10001").put("payPassword", "123456");
        TestServers.signIn();
        MyWalletActivity wallet = Screens.fromMeTab(R.id.my_monry, MyWalletActivity.class);
        TextView shown = wallet.findViewById(R.id.wallet_balance);
        // The balance shows once its text equals MoneyFormatter's output for the server's balance.
        // Waiting for that means the wallet has loaded before any test goes on.
        TestServers.waitFor(() -> shown.getText().toString().equals(MoneyFormatter.format(balance("10001"))));
        return wallet;
    }

    /**
     * Takes the Intent the screen last started, asserts its class and builds that screen visible.
     * It consumes the Intent, so each call sees a new one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    @Test
    public void transfersToAPhoneNumberWithThePayPassword() throws Exception {
        MyWalletActivity wallet = wallet();
        Screens.shot(wallet, "my_wallet");
        double alice = balance("10001");
        double bob = balance("10002");
        wallet.findViewById(R.id.wallet_remit).performClick();
        MobileRemitNumberActivity remit = next(wallet, MobileRemitNumberActivity.class);
        EditText phone = remit.findViewById(R.id.cet_phone);
        phone.setText("13800000001");
        remit.findViewById(R.id.bt_sure).performClick();
        // "13800000001" draws the not_self toast, so it is the signed-in user's own number and no
        // transfer screen opens.
        TestServers.waitFor(() -> remit.getString(R.string.not_self).equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13800000002");
        remit.findViewById(R.id.bt_sure).performClick();
        // The number is looked up asynchronously. The next screen is only peeked here, so that
        // next() can still take it.
        TestServers.waitFor(() -> shadowOf(remit).peekNextStartedActivity() != null);
        TransferMoneyActivity transfer = next(remit, TransferMoneyActivity.class);
        // Running the main looper shows the number keyboard, which is then taken as the latest
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A lone "." is no amount: the tip, as for none.
        keyboard.getContentView().findViewById(R.id.button_dot).performClick();
        transfer.findViewById(R.id.transfer_ok).performClick();
        // A lone "." gives the same hint toast as an empty amount.
        assertEquals(transfer.getString(R.string.transfer_amount_hint), ShadowToast.getTextOfLatestToast());
        // A dot put inside the number keeps the two digits after it.
        EditText amount = transfer.findViewById(R.id.transfer_amount);
        amount.setText("2555");
        // The cursor goes between "25" and "55". The keyboard's dot is inserted there, giving
        // "25.55".
        amount.setSelection(2);
        keyboard.getContentView().findViewById(R.id.button_dot).performClick();
        assertEquals("25.55", amount.getText().toString());
        ((EditText) transfer.findViewById(R.id.transfer_amount)).setText("");
        // Typing the keys 2, 5, dot, 5 into the emptied field gives "25.5", the amount transferred
        // below.
        for (int key : new int[]{R.id.button02, R.id.button05, R.id.button_dot, R.id.button05}) {
            keyboard.getContentView().findViewById(key).performClick();
        }
        assertEquals("25.5", ((EditText) transfer.findViewById(R.id.transfer_amount)).getText().toString());
        Screens.shot(transfer, "transfer_money");

        // A wrong pay password moves nothing; the right one moves the money.
        for (String password : new String[]{"000000", "123456"}) {
            transfer.findViewById(R.id.transfer_ok).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The pay password field sits inside the AlertDialog's custom view.
            EditText field = findEdit(ask);
            field.setText(password);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The not_self toast is still the latest one from before. Waiting for a toast that
            // differs from it means the server's reply has arrived.
            TestServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(remit.getString(R.string.not_self)));
            if (password.equals("000000")) {
                assertEquals("wrong pay password", ShadowToast.getTextOfLatestToast());
                // The wrong password leaves Alice's balance unchanged.
                assertEquals(alice, balance("10001"), 0.001);
                // Clearing the toasts makes the next round's wait need a fresh toast.
                ShadowToast.reset();
            }
        }
        TestServers.waitFor(transfer::isFinishing);
        // Both sides move by 25.5. For example, balances of 100 and 50 would become 74.5 and 75.5.
        assertEquals(alice - 25.5, balance("10001"), 0.001);
        assertEquals(bob + 25.5, balance("10002"), 0.001);

        // The records show this month's title with the money out, then the transfer.
        wallet.findViewById(R.id.wallet_records).performClick();
        TransferRecordActivity records = next(wallet, TransferRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.record_list);
        // More than two items means the month title and the rows after it have loaded.
        TestServers.waitFor(() -> list.getAdapter().getItemCount() > 2);
        Screens.shot(records, "transfer_records");
        assertEquals(records.getString(R.string.this_month), ((TextView) list.getChildAt(0).findViewById(R.id.tv_month)).getText().toString());
        // Child 0 is the month title and child 1 the transfer just made, shown as money out.
        assertEquals("-25.5", ((TextView) list.getChildAt(1).findViewById(R.id.tv_balance)).getText().toString());
    }

    private static EditText findEdit(Dialog dialog) {
        // Takes the first child of the AlertDialog's custom container, where the password EditText
        // is placed.
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /** The recharge channel dialog of the typed amount, the channel picked. */
    private static Dialog recharge(MyWalletActivity wallet, String money, int channel) {
        wallet.findViewById(R.id.wallet_recharge).performClick();
        // The recharge button first shows the amount prompt.
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.content)).setText(money);
        amount.findViewById(R.id.sure_btn).performClick();
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks a channel by its list position. The dialog that is latest after the pick is that
        // channel's dialog, which is returned.
        shadowOf(channels.getListView()).performItemClick(channel);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rechargeIsDeclaredAndKeptPending() throws Exception {
        MyWalletActivity wallet = wallet();
        double alice = balance("10001");
        wallet.findViewById(R.id.wallet_recharge).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.content)).setText(".");
        amount.findViewById(R.id.sure_btn).performClick();
        // "." is rejected as an amount with the recharge hint.
        assertEquals(wallet.getString(R.string.recharge_amount_hint), ShadowToast.getTextOfLatestToast());
        Dialog bank = recharge(wallet, "100", 0);
        bank.findViewById(R.id.confirm).performClick();
        // Confirming without a payer name only gives the not_pay_name toast.
        assertEquals(wallet.getString(R.string.not_pay_name), ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.etPayName)).setText("Alice Payer");
        bank.findViewById(R.id.confirm).performClick();
        // A second confirmation dialog follows. Its confirm button is what sends the recharge.
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        TestServers.waitFor(() -> !bank.isShowing());
        // The newest recharge is the last row of the server's table.
        JSONObject recharge = (JSONObject) TestServers.api.table("recharges").get(TestServers.api.table("recharges").size() - 1);
        assertEquals("Alice Payer", recharge.getString("payName"));
        // Channel position 0 is stored as type 3, and position 1 below as type 1. The type does
        // not follow the list position.
        assertEquals(3, recharge.getIntValue("type"));
        assertEquals("pending", recharge.getString("status"));
        // The recharge is only recorded as pending, so the balance stays as it was.
        assertEquals(alice, balance("10001"), 0.001);

        // WeChat: the payee code shows and is saved.
        Dialog wechat = recharge(wallet, "100", 1);
        ImageView code = wechat.findViewById(R.id.code_iv);
        // The placeholder is kept by reference. The code counts as loaded once the view holds a
        // different Drawable object.
        android.graphics.drawable.Drawable placeholder = code.getDrawable();
        TestServers.waitFor(() -> code.getDrawable() != placeholder);
        // A dialog has its own window, so its decor view is drawn rather than the wallet's.
        Screens.shot(wechat.getWindow().getDecorView(), "recharge_wechat");
        wechat.findViewById(R.id.save_tv).performClick();
        assertEquals(wallet.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        // Declared, it reaches the server with the payer's name.
        ((EditText) wechat.findViewById(R.id.etPayName)).setText("Alice Wechat");
        wechat.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        TestServers.waitFor(() -> !wechat.isShowing());
        recharge = (JSONObject) TestServers.api.table("recharges").get(TestServers.api.table("recharges").size() - 1);
        assertEquals(1, recharge.getIntValue("type"));
        assertEquals("Alice Wechat", recharge.getString("payName"));
    }

    @Test
    public void payAndReceiveCodesNeedAPayPassword() throws Exception {
        MyWalletActivity wallet = wallet();
        wallet.findViewById(R.id.wallet_pay_receive).performClick();
        PaymentOrReceiptActivity codes = next(wallet, PaymentOrReceiptActivity.class);
        // The code view is polled because it only appears after the code loads.
        TestServers.waitFor(() -> codes.findViewById(R.id.code_text) != null);
        assertEquals("PAY-10001", ((TextView) codes.findViewById(R.id.code_text)).getText().toString());
        Screens.shot(codes, "payment_or_receipt");

        // The key is "isPayPasswordSet" followed by the user id. With it false, the next tap goes
        // to the pay-password screen with a tip instead of to the codes.
        PreferenceUtil.putBoolean(wallet, "isPayPasswordSet10001", false);
        wallet.findViewById(R.id.wallet_pay_receive).performClick();
        assertEquals(ChangePayPasswordActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertEquals(wallet.getString(R.string.tip_no_pay_password), ShadowToast.getTextOfLatestToast());
        // The codes screen opened earlier still shows its pager.
        assertTrue(codes.findViewById(R.id.muc_viewpagert_redpacket).isShown());
    }
}
