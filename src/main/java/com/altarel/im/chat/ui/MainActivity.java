/*
 * The entry screen. When the device lock is on and DeviceLockHelper does not report it free, it
 * waits for the lock screen's result before going on. Then open signs in if no full session is
 * stored, and once signed in, showTabs starts the core service, loads the shop state and the Me
 * tab's counters in the background, and selects the first tab. The counters go into BuyerState
 * fields, and each update is broadcast for the Me tab; their request errors are dropped. Tab
 * fragments are made on demand and looked up by tag first, and each options-menu entry starts one
 * screen.
 */
package com.altarel.im.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ListResponse;
import com.altarel.im.R;
import com.altarel.im.chat.fragment.MeFragment;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.buyer.fragment.MallHomeFragment;
import com.altarel.im.chat.ui.contacts.ContactsActivity;
import com.altarel.im.chat.ui.contacts.NewFriendActivity;
import com.altarel.im.chat.ui.contacts.PublishNumberActivity;
import com.altarel.im.chat.ui.lock.DeviceLockActivity;
import com.altarel.im.chat.ui.lock.DeviceLockHelper;
import com.altarel.im.chat.ui.me.MiniGameActivity;
import com.altarel.im.chat.ui.me.NearPersonActivity;
import com.altarel.im.chat.xmpp.CoreService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

import okhttp3.Call;

/**
 * The launcher: asks for the device lock when one is set, signs in when no session is stored, then
 * shows the tab fragments, one for each button of the bottom tab bar.
 */
public class MainActivity extends BaseActivity {
    /**
     * The request code that onActivityResult matches to the lock screen's answer.
     */
    private static final int REQUEST_DEVICE_LOCK = 1;
    private RadioGroup tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
        // With the lock on, open runs only from onActivityResult after RESULT_OK.
        if (DeviceLockHelper.isDeviceLockEnabled() && !DeviceLockHelper.isDeviceLockFree()) {
            DeviceLockActivity.startForResult(this, REQUEST_DEVICE_LOCK);
        } else {
            open();
        }
    }

    /** A right lock password opens the app; leaving the lock screen closes it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE_LOCK) {
            if (resultCode == RESULT_OK) {
                open();
            } else {
                finish();
            }
        }
    }

    private void open() {
        if (appConfig.isSignedIn()) {
            showTabs();
        } else {
            // On failure the status text stays visible with the message and no tab is shown.
            appConfig.signIn(success -> {
                if (success) {
                    showTabs();
                } else {
                    ((TextView) findViewById(R.id.main_status)).setText(R.string.sign_in_failed);
                }
            });
        }
    }

    private void showTabs() {
        CoreService.start(this);
        syncShop();
        // The cart counts goods across its rows; the collection counts its rows.
        count(appConfig.getConfig().cartListUrl, new HashMap<>(), true, n -> BuyerState.cartCount = n);
        count(appConfig.getConfig().goodsCollectionListUrl, new HashMap<>(), false, n -> BuyerState.collectionCount = n);
        findViewById(R.id.main_status).setVisibility(View.GONE);
        // The listener is set before the first tab is checked, so that check goes through showTab.
        tabBar.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        // A tab bar with no buttons shows no tab.
        if (tabBar.getChildCount() > 0) {
            tabBar.check(tabBar.getChildAt(0).getId());
        }
    }

    /**
     * Tells the Me tab's shop entrance (it reads BuyerState) the user's shop and its review state
     * (0 under review, 1 open, -1 rejected, -2 banned), and counts an open shop's orders.
     */
    private void syncShop() {
        HttpClient.request().url(appConfig.getConfig().shopStateUrl).params(new HashMap<>()).build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> result) {
                        // A missing shop or a failed reply leaves BuyerState's shop fields as they
                        // were.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            BuyerState.hasShop = true;
                            BuyerState.shopStatus = result.getData().getStatus();
                            BuyerState.shopId = result.getData().getCreateTime();
                            // Order counts are fetched only for an open shop (status 1).
                            if (BuyerState.shopStatus == 1) {
                                countOrders(BuyerState.shopId, 2, n -> BuyerState.toShipCount = n);
                                countOrders(BuyerState.shopId, 3, n -> BuyerState.shippedCount = n);
                                countOrders(BuyerState.shopId, 4, n -> BuyerState.refundingCount = n);
                            }
                        }
                    }

                    // Errors are dropped; the shop fields keep their earlier values.
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /** The shop's orders in the status (2 to ship, 3 shipped, 4 refunding), as the seller's order list asks for them. */
    private void countOrders(String shopId, int status, IntConsumer counter) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("status", String.valueOf(status));
        // Uses the same counting path as the cart, with shopId and status added to the page
        // params.
        count(appConfig.getConfig().mallOrderList, params, false, counter);
    }

    /** Puts the length of a list reply (for the cart, its goods) into a Me tab counter and tells the Me tab. */
    private void count(String url, Map<String, String> params, boolean cart, IntConsumer counter) {
        // Asks for one page from index 0 with the largest int as its size, so a single reply holds
        // the whole list and its length is the total. The passed map is changed, so each caller
        // hands in a new one.
        params.put("pageIndex", "0");
        params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
        HttpClient.request().url(url).params(params).build()
                .execute(new JsonListCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ListResponse<JSONObject> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            int n = 0;
                            for (JSONObject row : result.getData()) {
                                // E.g. cart rows holding 2 and 3 products give 5; two rows of any
                                // other list give 2.
                                n += cart ? row.getJSONArray("productList").size() : 1;
                            }
                            counter.accept(n);
                            // Sent after each counter update, so the Me tab hears once per
                            // successful reply.
                            sendBroadcast(new Intent("com.altarel.immall_me_fragment_num_notify"));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void showTab(int tabId) {
        // The tab button's id, as text, is the fragment's tag, and a fragment still held under
        // that tag is used before a new one is made.
        String tag = String.valueOf(tabId);
        Fragment tab = getSupportFragmentManager().findFragmentByTag(tag);
        if (tab == null) {
            tab = createTab(tabId);
            // A tab button with no fragment leaves the current content shown.
            if (tab == null) {
                return;
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tab, tag).commit();
    }

    /** The fragment of each tab button. */
    private Fragment createTab(int tabId) {
        switch (tabId) {
            case R.id.main_tab_mall:
                return new MallHomeFragment(getString(R.string.mall_home_group));
            case R.id.main_tab_me:
                return new MeFragment();
            default:
                return null;
        }
    }

    /** The title bar's entries (res/menu/main.xml), each starting its screen. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ids and screens are parallel arrays: entry i starts screens[i].
        int[] ids = {R.id.menu_contacts, R.id.menu_new_friend, R.id.menu_public_number, R.id.menu_nearby, R.id.menu_mini_game};
        Class<?>[] screens = {ContactsActivity.class, NewFriendActivity.class, PublishNumberActivity.class, NearPersonActivity.class, MiniGameActivity.class};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == item.getItemId()) {
                startActivity(new Intent(this, screens[i]));
            }
        }
        // Returns true for every item, including one not listed above.
        return true;
    }
}
