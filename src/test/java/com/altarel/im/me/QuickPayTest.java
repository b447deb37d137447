package com.altarel.im.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.ui.account.QuickPay;
import com.altarel.im.chat.ui.share.ShareLoginActivity;
import com.altarel.im.chat.view.PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Quick pay: a payment link opens the app, the order is paid from the balance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPayTest {
    private static final String LINK = "altarelim://quickpay?appId=shopapp&prepayId=pp1001&sign=s1001";

    private static Intent link() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(QuickPay.class.getName(), found.get(0).activityInfo.name);
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    @Test
    public void linkPaysTheOrderFromTheBalance() throws Exception {
        TestServers.signIn();
        TestServers.api.user("10001").put("payPassword", "123456");
        double alice = TestServers.api.user("10001").getDoubleValue("balance");
        double carol = TestServers.api.user("10003").getDoubleValue("balance");
        QuickPay pay = Robolectric.buildActivity(QuickPay.class, link()).setup().visible().get();
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.shot(pay, "quick_pay");
        ((EditText) dialog.findViewById(R.id.pay_password)).setText("123456");
        dialog.findViewById(R.id.pay_confirm).performClick();
        TestServers.waitFor(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestServers.api.find("payOrders", "prepayId", "pp1001").getIntValue("status"));
        assertEquals(alice - 30, TestServers.api.user("10001").getDoubleValue("balance"), 0.001);
        assertEquals(carol + 30, TestServers.api.user("10003").getDoubleValue("balance"), 0.001);
    }

    @Test
    public void signedOutLinkGoesToTheSignIn() throws Exception {
        TestServers.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().remove("user").commit();
        QuickPay pay = Robolectric.buildActivity(QuickPay.class, link()).setup().get();
        assertTrue(pay.isFinishing());
        Intent login = shadowOf(pay).getNextStartedActivity();
        assertEquals(ShareLoginActivity.class.getName(), login.getComponent().getClassName());
        ShareLoginActivity signIn = Robolectric.buildActivity(ShareLoginActivity.class, login).setup().get();
        TestServers.waitFor(signIn::isFinishing);
        Intent again = shadowOf(signIn).getNextStartedActivity();
        assertEquals(LINK, again.getDataString());
    }
}
