/*
 * Drives the settings screens through Robolectric against the test servers, checking both the fake
 * server's stored records and the app's local copies. The tests cover the login-verification
 * switch and the device-lock switches, picking a privacy whitelist from saved friends, and setting
 * a hide-chat password. Robolectric does not carry activity results between screens on its own.
 * The tests therefore take each started Intent, build the next screen from it, and deliver its
 * result back by hand.
 */
package com.altarel.im.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.TestServers;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.bean.PrivacySetting;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.helper.PrivacySettingHelper;
import com.altarel.im.chat.ui.MainActivity;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.lock.ChangeDeviceLockPasswordActivity;
import com.altarel.im.chat.ui.lock.DeviceLockActivity;
import com.altarel.im.chat.ui.lock.DeviceLockHelper;
import com.altarel.im.chat.ui.me.PrivacyWhitelistActivity;
import com.altarel.im.chat.ui.me.SecureSettingActivity;
import com.altarel.im.chat.ui.me.SettingActivity;
import com.altarel.im.chat.ui.message.SetupHideChatPasswordActivity;
import com.altarel.im.chat.ui.search.SearchAllActivity;
import com.altarel.im.chat.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Settings: login verification and the device lock, a privacy list, the hide-chat password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Clicks a row on the given screen and asserts that exactly the expected screen was started.
     * It then builds that screen from the same Intent and returns it, created and visible.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    @Test
    public void secureSettingsKeepLoginVerificationAndTheDeviceLock() throws Exception {
        TestServers.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        Screens.shot(settings, "settings");
        SecureSettingActivity secure = open(settings, R.id.setting_secure, SecureSettingActivity.class);
        // Opening the secure screen can leave a dialog up. The switches are only touched once the
        // latest dialog is gone or hidden.
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Runs main-looper work posted within the next 250 ms, so delayed posts on the new screen
        // run before the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        secure.findViewById(R.id.sbAuthLogin).performClick();
        // The switch only counts once the fake server's privacy row for 10001 has authSwitch 1.
        // The next line checks that the locally kept setting agrees.
        TestServers.waitFor(() -> TestServers.api.find("privacy", "userId", "10001").getIntValue("authSwitch") == 1);
        assertEquals(1, PrivacySettingHelper.getPrivacySetting(secure).getAuthSwitch());
        Screens.shot(secure, "secure_setting");

        // Lock on: the password screen sets it; lock off: the password is asked, then the lock goes.
        secure.findViewById(R.id.sbDeviceLock).performClick();
        // Turning the lock on starts the password screen, and it is built from that Intent. It is
        // not made visible because no picture of it is taken.
        Intent change = shadowOf(secure).getNextStartedActivity();
        ChangeDeviceLockPasswordActivity lock = Robolectric.buildActivity(ChangeDeviceLockPasswordActivity.class, change).setup().get();
        ((EditText) lock.findViewById(R.id.lock_password)).setText("2468");
        ((EditText) lock.findViewById(R.id.lock_password_again)).setText("2468");
        // Both fields hold "2468", so OK sets the lock. The lock stays on for the rest of this
        // test.
        lock.findViewById(R.id.lock_ok).performClick();
        assertTrue(DeviceLockHelper.isDeviceLockEnabled());

        // The launcher asks for it before the tabs: a wrong password keeps it locked, leaving closes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the lock on, the first thing a new launcher starts is the lock screen.
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceLockActivity.class.getName(), unlock.getComponent().getClassName());
        DeviceLockActivity locked = Robolectric.buildActivity(DeviceLockActivity.class, unlock).setup().visible().get();
        ((EditText) locked.findViewById(R.id.lock_password)).setText("1357");
        locked.findViewById(R.id.lock_ok).performClick();
        // After the wrong "1357", the lock screen is still open.
        assertFalse(locked.isFinishing());
        Screens.shot(locked, "device_lock");
        // The launcher's status view stays visible while the lock screen is up.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_status).getVisibility());
        ((EditText) locked.findViewById(R.id.lock_password)).setText("2468");
        locked.findViewById(R.id.lock_ok).performClick();
        // The launcher only learns of the unlock when the lock screen's result code is passed back
        // to it by hand.
        shadowOf(main).receiveResult(unlock, shadowOf(locked).getResultCode(), null);
        // Once the result arrives, the status view goes to GONE.
        TestServers.waitFor(() -> main.findViewById(R.id.main_status).getVisibility() == View.GONE);
        // A second launcher gets RESULT_CANCELED from its lock screen, as if the user left it, and
        // finishes itself.
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(left).receiveResult(shadowOf(left).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(left.isFinishing());

        // With the lock on, the same switch asks for the password through the lock screen before
        // turning it off.
        secure.findViewById(R.id.sbDeviceLock).performClick();
        Intent ask = shadowOf(secure).getNextStartedActivity();
        DeviceLockActivity verify = Robolectric.buildActivity(DeviceLockActivity.class, ask).setup().get();
        ((EditText) verify.findViewById(R.id.lock_password)).setText("1111");
        verify.findViewById(R.id.lock_ok).performClick();
        // The wrong "1111" leaves the screen open, so the lock cannot be turned off with a wrong
        // password.
        assertFalse(verify.isFinishing());
        ((EditText) verify.findViewById(R.id.lock_password)).setText("2468");
        verify.findViewById(R.id.lock_ok).performClick();
        // The right password "2468" sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The lock is only disabled after this result is handed back to the secure screen.
        shadowOf(secure).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(DeviceLockHelper.isDeviceLockEnabled());
        // A separate switch, turned on after the lock is off.
        secure.findViewById(R.id.sbDeviceLockFree).performClick();
        assertTrue(DeviceLockHelper.isDeviceLockFree());
    }

    @Test
    public void privacyListIsPickedFromFriendsAndSaved() throws Exception {
        TestServers.signIn();
        // Two friends and a group room: the list offers the people only.
        for (String[] f : new String[][]{{"10002", "Bob"}, {"10003", "Carol"}, {"r1", "Book Club"}}) {
            // Each row is saved as owner 10001's friend. Ids starting with "r" get roomFlag 1, so
            // "r1" is stored as a room.
            Friend friend = new Friend();
            friend.setOwnerId("10001");
            friend.setUserId(f[0]);
            friend.setNickName(f[1]);
            friend.setStatus(Friend.STATUS_FRIEND);
            friend.setRoomFlag(f[0].startsWith("r") ? 1 : 0);
            FriendManager.getInstance().saveFriend(friend);
        }
        // Entered through the launcher's Me tab rather than built directly.
        SettingActivity settings = Screens.fromMeTab(R.id.setting_rl, SettingActivity.class);
        PrivacyWhitelistActivity pick = open(settings, R.id.setting_phone_whitelist, PrivacyWhitelistActivity.class);
        ListView list = pick.findViewById(R.id.list_view);
        // A count of 2 means Bob and Carol are listed and the room is left out. The list fills
        // asynchronously, so it is polled.
        TestServers.waitFor(() -> list.getAdapter().getCount() == 2);
        ((EditText) pick.findViewById(R.id.search_et)).setText("Car");
        // The search text "Car" narrows the list to one row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Button ok = pick.findViewById(R.id.ok_btn);
        // The OK button's label carries the number picked, so "OK(1)" shows one pick.
        assertEquals("OK(1)", ok.getText().toString());
        ((EditText) pick.findViewById(R.id.search_et)).setText("");
        // Taken off the picked strip, Carol is no longer ticked; ticked again, she is picked.
        ((android.widget.AdapterView<?>) pick.findViewById(R.id.horizontal_list_view)).performItemClick(null, 0, 0);
        // Tapping the only entry on the picked strip removes it, and the count drops back to 0.
        assertEquals("OK(0)", ok.getText().toString());
        // getView builds row 1 afresh, so its check box shows the picked state whether or not the
        // ListView has laid that row out.
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check_box)).isChecked());
        list.performItemClick(null, 1, 1);
        assertEquals("OK(1)", ok.getText().toString());
        // Taken off the strip while searching, the search's rows stay shown: a tap on one ticks her again.
        ((EditText) pick.findViewById(R.id.search_et)).setText("Car");
        ((android.widget.AdapterView<?>) pick.findViewById(R.id.horizontal_list_view)).performItemClick(null, 0, 0);
        // Removing her from the strip leaves the filtered list at one row, so the tap below lands
        // on the same row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("OK(1)", ok.getText().toString());
        Screens.shot(pick, "privacy_whitelist");
        ok.performClick();
        // OK saves the pick and finishes the screen. Waiting for the finish lets the save reach
        // the server first.
        TestServers.waitFor(pick::isFinishing);
        // The server keeps the whitelist as a JSON array of user ids. A fastjson JSONArray is a
        // List, so it equals Arrays.asList element by element: here just "10003".
        assertEquals(Arrays.asList("10003"), TestServers.api.find("privacy", "userId", "10001").getJSONArray(PrivacySetting.PHONE_WHITELIST));
        assertEquals(Arrays.asList("10003"), PrivacySettingHelper.getPrivacySetting(pick).getPhoneWhitelist());
    }

    @Test
    public void hideChatPasswordIsTypedTwiceAndSet() throws Exception {
        // The session is kept so the preference key below can be built from the signed-in user's
        // id.
        ApiConfig session = TestServers.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SetupHideChatPasswordActivity setup = open(settings, R.id.setting_hide_chat_password, SetupHideChatPasswordActivity.class);
        EditText password = setup.findViewById(R.id.passwordInputView);
        TextView finish = setup.findViewById(R.id.tvFinish);
        // Each setText stands for a whole six-digit entry. The second entry, "135791", does not
        // match the first, so the mismatch tip is shown.
        password.setText("135790");
        password.setText("135791");
        assertEquals(setup.getString(R.string.tip_change_pay_password_input_incorrect), ((TextView) setup.findViewById(R.id.tvTip)).getText().toString());
        // Two matching entries of "135790" show the finish button.
        password.setText("135790");
        password.setText("135790");
        assertTrue(finish.isShown());
        Screens.shot(setup, "hide_chat_password");
        finish.performClick();
        // The password only counts as set once the server's user 10001 has it as hideChatPassword.
        TestServers.waitFor(() -> "135790".equals(TestServers.api.user("10001").getString("hideChatPassword")));
        TestServers.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The local copy is keyed by "hideChatPassword" followed by the user id, so a user id of
        // 10001 gives "hideChatPasswordxxx" with 10001 in place of the x's.
        assertEquals("135790", PreferenceUtil.getString(setup, "hideChatPassword" + session.getSelf().getUserId()));
        // Confirming the dialog that follows the save opens the search screen and closes the setup
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.selection_confirm).performClick();
        Intent search = shadowOf(setup).getNextStartedActivity();
        assertEquals(SearchAllActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }
}
