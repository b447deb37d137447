/*
 * Shows a shop's orders in five swipeable tabs, each backed by its own order list fragment for
 * that shop. onCreate reads the shop id and the starting tab index from the launch intent before
 * setupViews runs, because setupViews passes the shop id into every fragment and opens the pager
 * at that index. The titles and fragments lists are filled in step, so a title and its fragment
 * share an index, and the inner adapter serves both straight from them. The tab strip's checked
 * tab is set once at startup and again on every page selection.
 */
package com.altarel.im.mall.business.order;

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

public class BusinessOrderActivity extends BaseActivity {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private OrderPagerAdapter adapter;
    private String shopId;
    private int defaultShow;

    /**
     * Callers pick the first visible tab by index: 0 opens the all-orders tab and 4 the
     * pending-refund tab, following the order in which setupViews adds the titles.
     */
    public static void start(Context context, String shopId, int defaultShowIndex) {
        Intent intent = new Intent(context, BusinessOrderActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("defaultShow", defaultShowIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_buyer_order);
        shopId = getIntent().getStringExtra("shopId");
        // Falls back to 0, the all-orders tab, when the extra is absent.
        defaultShow = getIntent().getIntExtra("defaultShow", 0);
        setupTitleBar();
        setupViews();
    }

    private void setupTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_my_order));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupViews() {
        tabLayout = findViewById(R.id.mall_stl);
        viewPager = findViewById(R.id.mall_vp);
        titles.add(getString(R.string.mall_order_status_all));
        titles.add(getString(R.string.mall_order_status_pending_payment));
        titles.add(getString(R.string.mall_order_status_to_be_delivered));
        titles.add(getString(R.string.mall_order_status_to_be_received));
        titles.add(getString(R.string.mall_order_status_pending_refund));
        // The loop index is passed to each fragment, so fragment i pairs with the title at index
        // i; for example, index 2 pairs with the to-be-delivered title.
        for (int i = 0; i < titles.size(); i++) {
            fragments.add(new OrderListFragment(false, i, shopId));
        }
        adapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // The adapter is set first so the index has pages to land on; false skips the scroll
        // animation on opening.
        viewPager.setCurrentItem(defaultShow, false);
        tabLayout.setTabCheckedChanged(fragments.size(), defaultShow);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                tabLayout.setTabCheckedChanged(fragments.size(), position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Hands the pager the fragments built in setupViews instead of creating new ones, so getItem,
     * getCount and getPageTitle all index the same two lists, which must stay the same length.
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
