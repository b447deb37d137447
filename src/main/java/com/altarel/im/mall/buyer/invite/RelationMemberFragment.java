/*
 * Lists the users invited by one user and lets the viewer open each of them in turn. onInit reads
 * the user id from the arguments, sets up the list with a count header, then requests the invite
 * children. The callback turns each InviteChild into a ProductOption, adds it to members and hands
 * members to the list. Tapping a row opens InviteActivity for that child, which hosts a new
 * instance of this fragment, so the invite tree is walked one level at a time.
 */
package com.altarel.im.mall.buyer.invite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonListCallback;
import com.altarel.http.result.ListResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ui.base.BaseFragment;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.mall.bean.InviteChild;
import com.altarel.im.mall.bean.ProductOption;
import com.altarel.im.mall.view.MemberListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 邀请记录
 */
public class RelationMemberFragment extends BaseFragment {

    private TextView countView;
    private MemberListView memberList;
    private String userId;
    /**
     * onMemberClick indexes into this list with the position the list view reports, so it must
     * hold the rows that were given to memberList, in the same order.
     */
    private List<ProductOption> members = new ArrayList<>();


    /**
     * The user id goes into the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment.
     */
    public static RelationMemberFragment newInstance(Context context, String userId) {
        RelationMemberFragment fragment = new RelationMemberFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall_relation_child;
    }

    @Override
    protected void onInit(Bundle savedInstanceState, boolean isFirstLoad) {
        // Without arguments userId stays null, and loadMembers then sends the request with no
        // userId parameter.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }

        initViews();
        loadMembers();
    }

    private void initViews() {
        memberList = findViewById(R.id.member_lv);
        memberList.setNeedPull(false);
        // The header is inflated against the list for its layout params but is not attached there;
        // addHeaderView attaches it.
        View header = LayoutInflater.from(requireContext())
                .inflate(R.layout.mall_block_relation_member, memberList, false);
        countView = header.findViewById(R.id.tvChildNum);
        memberList.addHeaderView(header);
        memberList.setClickListener(this::onMemberClick);
    }

    private void onMemberClick(int position) {
        // loadMembers stores the child's user id in name and the nickname in code, so they are
        // passed to start in that order.
        ProductOption option = members.get(position);
        InviteActivity.start(requireContext(), option.getName(), option.getCode());
    }

    private void loadMembers() {
        Map<String, String> params = new HashMap<>();
        // A null or empty id leaves the parameter out entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        String url = appConfig.getConfig().inviteChildrenUrl;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonListCallback<InviteChild>(InviteChild.class) {
                    @Override
                    public void onResponse(ListResponse<InviteChild> response) {
                        // The response can arrive after the fragment is detached, and returning
                        // early keeps requireContext and getString from throwing.
                        if (!isAdded()) {
                            return;
                        }
                        if (ResponseChecker.checkSuccess(requireContext(), response)) {
                            List<InviteChild> list = response.getData();
                            // A successful response with no data is treated as an empty list, so
                            // the header count shows zero.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            List<ProductOption> options = new ArrayList<>(list.size());
                            for (InviteChild child : list) {
                                ProductOption option = new ProductOption();
                                option.setName(child.getUserId());
                                option.setCode(child.getNickName());
                                options.add(option);
                            }

                            countView.setText(getString(R.string.mall_label_relation_member_place_holder, options.size()));
                            members.addAll(options);
                            memberList.setData(members);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        // This check also guards the error path, because requireContext throws
                        // once the fragment is detached.
                        ToastUtil.showNetworkError(requireContext());
                    }
                });
    }

}
