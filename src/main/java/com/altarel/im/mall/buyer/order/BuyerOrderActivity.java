/*
 * Shows the buyer's orders as five swipeable tabs. initViews builds the titles list first and then
 * one OrderListFragment per title, passing true and the tab index, so both lists have the same
 * length and share indices. OrderPagerAdapter serves both lists to the ViewPager, and the
 * SmartTabLayout is bound to that pager. The tab layout's checked state is set to the first tab at
 * start and moved on each page selection.
 */
package com.altarel.im.mall.buyer.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.smarttab.SmartTabLayout;
import com.altarel.im.mall.buyer.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class BuyerOrderActivity extends BaseActivity {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    /**
     * titles and fragments are parallel lists: the adapter reads position i from both, so entries
     * must be appended to both in the same order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyerOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_buyer_order);

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_my_order));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.mall_stl);
        viewPager = findViewById(R.id.mall_vp);

        titles.add(getString(R.string.mall_order_status_all));
        titles.add(getString(R.string.mall_order_status_pending_payment));
        titles.add(getString(R.string.mall_order_status_to_be_delivered));
        titles.add(getString(R.string.mall_order_status_to_be_received));
        titles.add(getString(R.string.mall_order_status_pending_refund));

        for (int i = 0; i < titles.size(); i++) {
            // Each fragment gets the index of its title, for example index 1 for the
            // pending-payment tab and 4 for the pending-refund tab.
            fragments.add(new OrderListFragment(true, i));
        }

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        // The listener below reacts only to page selections, so the first tab is marked as checked
        // here at start.
        tabLayout.setTabCheckedChanged(fragments.size(), 0);
        // Only onPageSelected does any work; it moves the checked state to the newly selected page
        // out of the total tab count.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setTabCheckedChanged(fragments.size(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A non-static inner class so it can read the activity's lists; it returns the fragment
     * instances built in initViews instead of creating new ones.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
