/*
 * Shows the members for one shop id. newInstance stores shopId in the fragment arguments, and
 * onInit reads it back. onInit then builds a list with a header holding the first count and a
 * footer holding the other count, and makes one request to the member-count URL. Both callbacks
 * stop early once the fragment is no longer added, because they use requireContext and the views.
 */
package com.altarel.im.mall.buyer.relation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.ProductOption;
import com.altarel.im.mall.bean.RelationChild;
import com.altarel.im.mall.view.MemberListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RelationChildFragment extends BaseFragment {
    public static RelationChildFragment newInstance(Context context, String shopId) {
        RelationChildFragment fragment = new RelationChildFragment();

        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);

        return fragment;
    }

    private MemberListView memberList;
    private TextView memberCountView;
    private TextView otherMemberCountView;
    private String shopId;
    private List<ProductOption> members = new ArrayList<>();

    @Override
    protected void onInit(Bundle bundle, boolean isInit) {
        // The fragment must be created through newInstance. Without the arguments Bundle,
        // getArguments returns null here.
        shopId = getArguments().getString("shopId");
        initViews();
        loadMembers();
    }

    private void initViews() {
        memberList = findViewById(R.id.member_lv);
        // Pulling is turned off because this screen makes a single request with no paging.
        memberList.setNeedPull(false);

        // Inflating with the list as parent but without attaching gives the header the right
        // layout params. addHeaderView attaches it below.
        View header = LayoutInflater.from(requireContext()).inflate(R.layout.mall_block_relation_member, memberList, false);
        View footer = LayoutInflater.from(requireContext()).inflate(R.layout.mall_block_relation_other_member, memberList, false);
        memberCountView = header.findViewById(R.id.tvChildNum);
        otherMemberCountView = footer.findViewById(R.id.tvOtherChildNum);

        memberList.addHeaderView(header);
        memberList.addFooterView(footer);
    }

    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        String url = appConfig.getConfig().memberCountUrl;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonCallback<RelationChild>(RelationChild.class) {
                    @Override
                    public void onResponse(ApiResponse<RelationChild> obj) {
                        handleResponse(obj);
                    }

                    public void handleResponse(ApiResponse<RelationChild> resp) {
                        // Returns early because requireContext throws once the fragment is
                        // detached, and the response may arrive after the user has left.
                        if (!isAdded()) {
                            return;
                        }
                        if (ResponseChecker.checkSuccess(requireContext(), resp)) {
                            // Both counts are formatted into string placeholders, and the list
                            // rows come from getFirstChildList.
                            memberCountView.setText(getString(R.string.mall_label_relation_member_place_holder, resp.getData().getFirstChildNum()));
                            otherMemberCountView.setText(getString(R.string.mall_label_relation_other_member_place_holder, resp.getData().getOtherChildNum()));
                            // The response list is appended to the members field, which is then
                            // handed to the list view as its data.
                            members.addAll(resp.getData().getFirstChildList());
                            memberList.setData(members);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showError(requireContext());
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_relation_child;
    }
}
