package com.altarel.im.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.im.R;
import com.altarel.im.chat.fragment.MeFragment;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.buyer.fragment.MallHomeFragment;
import com.altarel.im.chat.ui.contacts.ContactsActivity;
import com.altarel.im.chat.ui.contacts.NewFriendActivity;
import com.altarel.im.chat.ui.contacts.PublishNumberActivity;
import com.altarel.im.chat.ui.me.MiniGameActivity;
import com.altarel.im.chat.ui.me.NearPersonActivity;
import com.altarel.im.chat.xmpp.CoreService;

import java.util.HashMap;

import okhttp3.Call;

/**
 * The launcher: signs in when no session is stored, then shows the tab fragments, one for each
 * button of the bottom tab bar.
 */
public class MainActivity extends BaseActivity {
    private RadioGroup tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
        if (appConfig.isSignedIn()) {
            showTabs();
        } else {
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
        findViewById(R.id.main_status).setVisibility(View.GONE);
        tabBar.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        if (tabBar.getChildCount() > 0) {
            tabBar.check(tabBar.getChildAt(0).getId());
        }
    }

    /** Tells the Me tab's shop entrance (it reads BuyerState) whether the user has an open shop. */
    private void syncShop() {
        HttpClient.request().url(appConfig.getConfig().myShopUrl).params(new HashMap<>()).build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            BuyerState.hasSelection = true;
                            BuyerState.selectedIndex = 1;
                            BuyerState.selectedValue = result.getData().getCreateTime();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void showTab(int tabId) {
        String tag = String.valueOf(tabId);
        Fragment tab = getSupportFragmentManager().findFragmentByTag(tag);
        if (tab == null) {
            tab = createTab(tabId);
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
        int[] ids = {R.id.menu_contacts, R.id.menu_new_friend, R.id.menu_public_number, R.id.menu_nearby, R.id.menu_mini_game};
        Class<?>[] screens = {ContactsActivity.class, NewFriendActivity.class, PublishNumberActivity.class, NearPersonActivity.class, MiniGameActivity.class};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == item.getItemId()) {
                startActivity(new Intent(this, screens[i]));
            }
        }
        return true;
    }
}
