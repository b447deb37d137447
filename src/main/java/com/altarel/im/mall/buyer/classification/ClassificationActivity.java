/*
 * Shows a two-pane category picker: root categories from CategoryDao on the left, and on the right
 * the subcategories of the selected root, split into titled groups that each hold a row list of
 * icons. Tapping a root updates the shared selectedPosition, rebuilds the groups through
 * buildGroups and hands them to GroupAdapter, which scrolls the right pane back to the top.
 * Tapping an icon either returns that category as a JSON extra with RESULT_OK, when the screen was
 * opened through startForResult, or opens GoodsListActivity for it. IconAdapter is nested one
 * level below GroupAdapter and reports taps back through a callback.
 */
package com.altarel.im.mall.buyer.classification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.category.Category;
import com.altarel.im.chat.data.db.dao.CategoryDao;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.ui.base.ApiConfig;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.base.BaseViewHolder;
import com.altarel.im.chat.util.ClickThrottle;
import com.altarel.im.mall.buyer.GoodsListActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassificationActivity extends BaseActivity {

    private List<Category> categories;
    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    /**
     * Index into categories of the highlighted root; set in initViews and onCategoryClicked, and
     * compared against each row position in bindItem.
     */
    private int selectedPosition;
    private GroupAdapter groupAdapter;
    private RecyclerView iconRecyclerView;
    /**
     * Root id passed by startWithDefault; null for other launches, in which case the first root is
     * selected.
     */
    private String defaultId;
    /**
     * True only for startForResult launches; it decides whether an icon tap returns a result or
     * opens the goods list.
     */
    private boolean isPublisher;

    public static final String EXTRA_RESULT_CATEGORY = "KEY_RESULT_CATEGORY";

    /**
     * Reverses setResultCategory: reads the JSON string extra and parses it into a Category with
     * fastjson; pass it the intent delivered to onActivityResult.
     */
    public static Category parseResult(Intent data){
        return JSON.parseObject(data.getStringExtra(EXTRA_RESULT_CATEGORY),Category.class);
    }

    /**
     * The category travels as a JSON string rather than a parcel; the caller sees it only after
     * finish() follows, as onGroupItemClicked does.
     */
    private void setResultCategory(Category category){
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_CATEGORY, JSON.toJSONString(category));
        setResult(RESULT_OK,data);
    }

    /**
     * Leaves isPublisherIntent unset, so icon taps open the goods list; defId preselects the
     * matching root.
     */
    public static void startWithDefault(Context context, String defId){
        Intent intent = new Intent(context, ClassificationActivity.class);
        intent.putExtra("defaultId",defId);
        context.startActivity(intent);
    }
    /**
     * Sets no defaultId, so the first root starts selected.
     */
    public static void startForResult(Activity activity, int requestCode){
        Intent intent = new Intent(activity, ClassificationActivity.class);
        intent.putExtra("isPublisherIntent",true);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification);

        // These keys must match the ones written by startWithDefault and startForResult.
        defaultId = getIntent().getStringExtra("defaultId");
        isPublisher = getIntent().getBooleanExtra("isPublisherIntent",false);

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClicked);

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.mall_goods_sort));
    }
    
    private void onBackClicked(View v) {
        finish();
    }

    private void initViews(){
        categoryRecyclerView = findViewById(R.id.classic_recycle);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        // When this is null or empty the block below skips preselection, and the right pane stays
        // empty because groups is never set.
        categories = CategoryDao.getDefault().getRootCategories();

        categoryAdapter = new CategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);

        iconRecyclerView = findViewById(R.id.classic_icon_view);
        iconRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        groupAdapter = new GroupAdapter();
        iconRecyclerView.setAdapter(groupAdapter);

        if(categories!=null&&categories.size()>0) {
            if(TextUtils.isEmpty(defaultId)) {
                selectedPosition = 0;
                groupAdapter.setGroups(buildGroups(categories.get(0).getId()));
            }else{
                // The loop does not break, so if several roots share the id, the last match is the
                // one highlighted and scrolled to.
                for (int i = 0; i < categories.size(); i++) {
                    if(TextUtils.equals(categories.get(i).getId(),defaultId)){
                        selectedPosition = i;
                        categoryRecyclerView.scrollToPosition(selectedPosition);
                    }
                }
                // Groups come straight from defaultId rather than from
                // categories.get(selectedPosition).
                groupAdapter.setGroups(buildGroups(defaultId));
            }
        }
    }

    // Splits the flat list into groups, each starting with a level-2 category followed by its entries
    private List<List<Category>> buildGroups(String categoryId){
        List<List<Category>> groups = new ArrayList<>();
        List<Category> classifyList = CategoryDao.getDefault().getSubCategories(categoryId);
        // Example: subcategory levels [2A, 3b, 3c, 2D, 3e] give [[A, b, c], [D, e]]. Entries
        // before the first level-2 entry belong to no group and are dropped. Two adjacent level-2
        // entries give a one-element group, because the inner loop breaks at k = i + 1.
        for (int i = 0; i < classifyList.size(); i++) {
            if (classifyList.get(i).getLevel() == 2) {
                List<Category> group = new ArrayList<>();
                group.add(classifyList.get(i));
                // A level-2 entry at the end, with no entries after it, is a group of its own.
                if (i == classifyList.size() - 1) {
                    groups.add(group);
                }
                // Each level-2 entry is added exactly once: either when the next level-2 entry is
                // reached or when the list ends, whichever comes first.
                for (int k = i+1; k < classifyList.size(); k++) {
                    if (classifyList.get(k).getLevel() == 2) {
                        groups.add(group);
                        break;
                    } else {
                        group.add(classifyList.get(k));
                        if(k == classifyList.size()-1){
                            groups.add(group);
                        }
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Reads the outer categories and selectedPosition directly instead of holding its own copy.
     */
    class CategoryAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CategoryViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent,viewType);
        }

        @NonNull
        public CategoryViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyApplication.getContext()).
                    inflate(R.layout.type_of_goods_name_view_item, parent, false);
            return new CategoryViewHolder(view);
        }

        public void bindItem(@NonNull CategoryViewHolder holder, final int position) {
            // The selected root gets the normal_bg colour and every other row gets white; both
            // branches are needed because rows are recycled.
            if (position == selectedPosition) {
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.normal_bg));
            } else {
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            holder.nameView.setText(categories.get(position).getName());
            // The position is captured at bind time; it stays correct because each selection
            // rebinds every row through notifyDataSetChanged.
            holder.nameView.setOnClickListener(v->{
                this.onCategoryClicked(position,v);
            });
        }

        private void onCategoryClicked(int position,View view) {
            // selectedPosition must change before notifyDataSetChanged so that the rebind moves
            // the highlight to the new row.
            selectedPosition = position;
            groupAdapter.setGroups(buildGroups(categories.get(position).getId()));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends BaseViewHolder {

            LinearLayout background;
            TextView nameView;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                background = itemView.findViewById(R.id.bg_ll);
                nameView = itemView.findViewById(R.id.goods_type_name);
            }
        }
    }

    class GroupAdapter extends RecyclerView.Adapter{
        private List<List<Category>> groups;

        /**
         * Called on every root change; scrolling to 0 keeps the right pane from keeping the
         * previous root's scroll offset.
         */
        public void setGroups(List<List<Category>> groups){
            this.groups = groups;
            this.notifyDataSetChanged();
            iconRecyclerView.scrollToPosition(0);
        }

        @Override
        public int getItemCount() {
            return groups==null?0:groups.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyApplication.getContext()).
                    inflate(R.layout.type_of_goods_name_view_item_sum, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Copies the group so that removing the header below leaves the stored group intact
            // for later rebinds. Element 0 is always the level-2 title, because buildGroups starts
            // each group with one.
            List<Category> group = new ArrayList<>(groups.get(position));
            String name = group.get(0).getName();
            group.remove(0);
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            viewHolder.titleView.setText(name);
            // A new IconAdapter is built on each bind. The callback's index refers to the
            // header-less copy, which is the same list passed to onGroupItemClicked.
            viewHolder.goodsRecycler.setAdapter(new IconAdapter(group,iconPosition -> {
                this.onGroupItemClicked(group,iconPosition);
            }));
        }

        private void onGroupItemClicked(List<Category> list,int position){

            // The tap is ignored when ClickThrottle.canClick() returns false.
            if (!ClickThrottle.canClick()) return;
            if(isPublisher){
                // Returns the tapped subcategory, not its level-2 header, and closes the picker.
                setResultCategory(list.get(position));
                finish();
            }else {
                // Opens the goods list for the tapped subcategory's id and name; this picker stays
                // on the back stack.
                GoodsListActivity.startByCategory(context, 2, list.get(position).getId(),list.get(position).getName());
            }
        }

        class GroupViewHolder extends BaseViewHolder{
            RecyclerView goodsRecycler;
            TextView titleView;
            GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                goodsRecycler = itemView.findViewById(R.id.gv_goods);
                titleView = itemView.findViewById(R.id.tv_goods_title);
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity; its data and click handling arrive only
     * through the constructor.
     */
    static class IconAdapter extends RecyclerView.Adapter{

        interface OnItemClickListener{
            void onItemClick(int position);
        }

        private List<Category> categories;
        private OnItemClickListener listener;

        public IconAdapter(List<Category> categories,OnItemClickListener listener) {
            this.categories = categories;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindIcon((IconViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createIconViewHolder(parent,viewType);
        }

        @NonNull
        public IconViewHolder createIconViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(MyApplication.getContext()).
                    inflate(R.layout.type_of_goods_name_view_list_item, parent, false);
            return new IconViewHolder(view);
        }

        public void bindIcon(@NonNull IconViewHolder holder, int position) {
            ImageView iconView = holder.iconView;
            TextView nameView = holder.nameView;
            // The icon URL is the configured categoryIconUrl prefix, then the category id, then
            // ".jpg"; for example, id "15" gives prefix + "15.jpg".
            String url = ApiConfig.getInstance(MyApplication.getContext()).getConfig().categoryIconUrl + categories.get(position).getId() + ".jpg";
            ImageLoader.loadImage(iconView.getContext(), url, iconView);
            nameView.setText(categories.get(position).getName());
            holder.itemView.setOnClickListener(v->{
                this.onIconClicked(position,v);
            });
        }

        private void onIconClicked(int position,View v) {
            // With a null listener, taps are ignored.
            if(this.listener!=null){
                this.listener.onItemClick(position);
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        static class IconViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView nameView;

            IconViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_goods_item);
                nameView = itemView.findViewById(R.id.tv_goods_item);
            }
        }
    }
}
