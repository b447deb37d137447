package com.altarel.im.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altarel.im.R;
import com.altarel.im.chat.fragment.MeFragment;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.mall.buyer.fragment.MallHomeFragment;
import com.altarel.im.chat.xmpp.CoreService;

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
        findViewById(R.id.main_status).setVisibility(View.GONE);
        tabBar.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        if (tabBar.getChildCount() > 0) {
            tabBar.check(tabBar.getChildAt(0).getId());
        }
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
}
