/*
 * Hosts the nearby-people screen, which shows either a map fragment or a list fragment inside
 * fl_fragments through a FragmentSwitcher. When the config's nearbyStatus is 0, no fragments are
 * registered and no tab bar is added. Otherwise a tab bar is inserted at the top of ll_content,
 * and each tab index is passed straight to the switcher. The fold button in the title bar opens a
 * NearSeachDialog whose choices send a gender filter to both fragments.
 */
package com.altarel.im.chat.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.ui.nearby.NearbyListFragment;
import com.altarel.im.chat.ui.nearby.NearbyMapFragment;
import com.altarel.im.chat.ui.nearby.UserSearchActivity;
import com.altarel.im.chat.util.FragmentSwitcher;
import com.altarel.im.chat.view.NearSeachDialog;
import com.altarel.im.chat.view.NearTabBar;

//附近的人 入口
public class NearPersonActivity extends BaseActivity {

    private NearTabBar modeToggle;

    private FragmentSwitcher fragmentSwitcher;

    //地图
    private NearbyMapFragment mapFragment;

    //列表
    private NearbyListFragment listFragment;

    //搜索对话框
    private NearSeachDialog searchDialog;

    //搜索对话框的监听器
    NearSeachDialog.SearchListener dialogListener = new NearSeachDialog.SearchListener() {
        @Override
        public void onAllSelected() {
            // Both fragments exist by this point, because initContent creates them in onCreate
            // before the fold button can be tapped.
            mapFragment.filter("");
            listFragment.filter("");
        }

        @Override
        public void onMaleSelected() {
            mapFragment.filter("");
            // Male is sent to the list as "1" and female as "0". The map gets "" for every choice,
            // so only the list is narrowed by gender.
            listFragment.filter("1");
        }

        @Override
        public void onFemaleSelected() {
            mapFragment.filter("");
            listFragment.filter("0");
        }

        @Override
        public void onCancel() { //取消
            // Dismisses the dialog that onFoldClick created most recently.
            searchDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardcast);
        setStatusBarLight(true);
        initTitleBar();
        initContent();
    }


    private void initTitleBar() {
        //隐藏自带的标题栏，并加载自定制标题栏
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        TextView titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.near_person));
        //加载搜索按钮
        ImageView searchBtn = findViewById(R.id.iv_title_right_right);
        // While this button stays GONE it cannot be tapped, so onSearchClick does not run from
        // here.
        searchBtn.setVisibility(View.GONE);
        searchBtn.setImageResource(R.mipmap.search_icon);
        searchBtn.setOnClickListener(this::onSearchClick);
        //加载展开按钮
        ImageView foldBtn = findViewById(R.id.iv_title_right);
        foldBtn.setVisibility(View.VISIBLE);
        foldBtn.setImageResource(R.mipmap.folding_icon);
        foldBtn.setOnClickListener(this::onFoldClick);
    }

    //返回键
    private void onBackClick(View view) {
        finish();
    }

    //点击搜索按键
    private void onSearchClick(View view) {
        //加载搜索页面
        UserSearchActivity.start(this);

    }

    //点击展开按键，用于搜索
    private void onFoldClick(View view) {
        // A new dialog is built on each tap, and it replaces the reference that onCancel
        // dismisses.
        searchDialog = new NearSeachDialog(this, dialogListener);
        searchDialog.show();
    }

    //附近的人
    private void initContent() {
        //1、加载切换按钮的UI控件
        modeToggle = new NearTabBar(this);
        //2、加载地图、列表的Fragment类
        mapFragment = new NearbyMapFragment();
        listFragment = new NearbyListFragment();
        //3、根据目前的状况加载fragment，并显示最新的fragment
        fragmentSwitcher = new FragmentSwitcher(this, R.id.fl_fragments);
        // A status of 0 registers an empty fragment array and shows index 0 without adding the tab
        // bar, so the user gets no map/list switch.
        if (appConfig.getConfig().nearbyStatus == 0) {
            fragmentSwitcher.setFragments(new BaseFragment[]{});
            fragmentSwitcher.showFragment(0);
        } else {
            // This order fixes the index mapping: the tab index i goes directly to showFragment,
            // so 0 is mapFragment and 1 is listFragment.
            fragmentSwitcher.setFragments(mapFragment, listFragment);
            //设置切换按钮的文字
            modeToggle.getMapTab().setText(this.getString(R.string.map));
            modeToggle.getListTab().setText(this.getString(R.string.near_person));
            //获取主布局，由于主布局是线性布局，通过addView间接向主布局添加UI控件（这里是addView()往 ll_content 的 0 下标处添加modeToggle对象）
            ((LinearLayout) findViewById(R.id.ll_content)).addView(modeToggle.getView(), 0);
            //设置切换监听器，i表示哪一个按钮被点击
            modeToggle.setOnTabClickListener(i -> switchMode(i));
            // Marks tab 1 as selected at start, which by the order above corresponds to
            // listFragment.
            modeToggle.setCurrentTab(1);
        }
    }

    //切换按钮的逻辑
    private void switchMode(int i) {
        fragmentSwitcher.showFragment(i);
    }

}
