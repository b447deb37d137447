/*
 * Hosts a two-page pager for paying and receiving, guarded by a pay-password check in launch.
 * launch either opens this screen or, when the stored flag for the user is false, shows a tip and
 * opens ChangePayPasswordActivity instead. onCreate builds the page titles and the PaymentFragment
 * and ReceiptFragment pair, hands them to PaymentPagerAdapter and links the pager to the tab
 * strip. Page selections reported to the listener run updateTabBackground, which swaps the header
 * background and highlights the matching icon, and the icon buttons move the pager by index.
 */
package com.altarel.im.chat.pay.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.me.redpacket.ChangePayPasswordActivity;
import com.altarel.im.chat.ui.smarttab.SmartTabLayout;
import com.altarel.im.chat.util.PreferenceUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrReceiptActivity extends BaseActivity {


    private SmartTabLayout tabLayout;
    private CustomScrollViewPager viewPager;
    /**
     * Tab labels indexed by page and read by getPageTitle; their order must match the fragment
     * list, payment first and receipt second.
     */
    private List<String> titles;
    /**
     * Set by the adapter's setPrimaryItem to the fragment the pager currently shows.
     */
    private Fragment currentFragment;

    public static void launch(Context context, String userId) {
        // The flag key is per user and a missing key defaults to true, so only an explicit false
        // stored for this userId redirects to setting a password.
        if (!PreferenceUtil.getBoolean(context,"isPayPasswordSet" + userId,true)){
            ToastUtil.show(context,R.string.tip_no_pay_password);
            context.startActivity(new Intent(context, ChangePayPasswordActivity.class));
        }else {
            Intent intent = new Intent(context, PaymentOrReceiptActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_new_ui);
        tabLayout = findViewById(R.id.muc_smarttablayout_redpacket);
        viewPager = findViewById(R.id.muc_viewpagert_redpacket);
        titles = new ArrayList<>();
        titles.add(getString(R.string.payment_pay));
        titles.add(getString(R.string.receipt));
        List<Fragment> paymentOrReceiptFragments = new ArrayList<>();
        paymentOrReceiptFragments.add(new PaymentFragment());
        paymentOrReceiptFragments.add(new ReceiptFragment());
        viewPager.setAdapter(new PaymentPagerAdapter(getSupportFragmentManager(), paymentOrReceiptFragments));
        // The first page's look is applied directly because the listener is registered only after
        // setCurrentItem(0), so it cannot see that selection.
        updateTabBackground(0);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabBackground(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setViewPager(viewPager);

        findViewById(R.id.payment_code).setOnClickListener(this::onPaymentCodeClick);
        findViewById(R.id.collection_code).setOnClickListener(this::onCollectionCodeClick);
        findViewById(R.id.sweep_code).setOnClickListener(this::onSweepCodeClick);
    }

    private void onPaymentCodeClick(View view) {
        // Smooth-scrolls to the payment page; the page change listener then updates the
        // backgrounds.
        viewPager.setCurrentItem(0, true);
    }

    private void onCollectionCodeClick(View view) {
        // Smooth-scrolls to the receipt page, which is index 1 in the fragment list.
        viewPager.setCurrentItem(1, true);
    }

    private void onSweepCodeClick(View view) {
        viewPager.setCurrentItem(2, true);
    }

    class PaymentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;


        PaymentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Stores the fragment the pager marks as primary in the activity field before the
            // default handling runs.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }
    }

    //根据选中的页面切换背景和图标
    private void updateTabBackground(int position) {
        // Position 0 uses the blue header and highlights the payment icon, position 1 the yellow
        // header and the collection icon; the branch for 2 changes only the icons and leaves the
        // header background as it was.
        if (position == 0) {
            findViewById(R.id.rl_pay).setBackground(getResources().getDrawable(R.mipmap.biue_background));
            findViewById(R.id.payment_code).setBackgroundResource(R.mipmap.payment_code_select_icon);
            findViewById(R.id.collection_code).setBackgroundResource(R.mipmap.collection_code_icon);
            findViewById(R.id.sweep_code).setBackgroundResource(R.mipmap.sweep_code_icon);
        } else if (position == 1) {
            findViewById(R.id.rl_pay).setBackground(getResources().getDrawable(R.mipmap.yellow_background));
            findViewById(R.id.payment_code).setBackgroundResource(R.mipmap.payment_code_icon);
            findViewById(R.id.collection_code).setBackgroundResource(R.mipmap.collection_code_selecet_icon);
            findViewById(R.id.sweep_code).setBackgroundResource(R.mipmap.sweep_code_icon);
        } else if (position == 2) {
            findViewById(R.id.payment_code).setBackgroundResource(R.mipmap.payment_code_icon);
            findViewById(R.id.collection_code).setBackgroundResource(R.mipmap.collection_code_icon);
            findViewById(R.id.sweep_code).setBackgroundResource(R.mipmap.sweep_code_select_icon);
        }
    }
}
