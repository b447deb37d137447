/*
 * Shows the goods and the shops that match a name on two tabs, with the name as the screen title.
 * Both fragments get the same name. A FragmentPagerAdapter over a fixed array serves them to the
 * ViewPager, and TabLayout takes its tab labels from getPageTitle.
 */
package com.altarel.im.mall.buyer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The goods and the shops found for a name (a category's name), on two tabs.
 */
public class GoodsListActivity extends BaseActivity {

    public static void startByCategory(Context context, int level, String categoryId, String name) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra("type", level);
        intent.putExtra("id", categoryId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_search);
        getSupportActionBar().hide();
        // The name is both the screen title and the search text for both pages.
        String name = getIntent().getStringExtra("name");
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(name);

        // Built once per onCreate. getItem returns these same instances, goods first and then
        // shops, in step with titles.
        Fragment[] pages = {GoodsListFragment.newInstance(this, name), ShopListFragment.newInstance(this, name)};
        int[] titles = {R.string.mall_search_goods, R.string.mall_search_shops};
        ViewPager pager = findViewById(R.id.search_pager);
        // Only the page on screen is moved to resumed; the other page stays started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.search_tabs)).setupWithViewPager(pager);
    }
}
