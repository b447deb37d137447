/*
 * Shows one product's detail page. It reads a goods id and an optional transfer id from the
 * launching intent, requests the product detail, and fills the banner, price, freight, sales
 * count, specifications, description images and first review from the reply. The goods id goes
 * into the detail, collection-status, collection-toggle and share requests, and a non-empty
 * transfer id goes in as parentId. The status check and the collect/cancel toggle both update the
 * collected flag through a method that inverts it, so each response must leave the flag at the
 * state the change started from. Footer buttons open the cart, shop, reviews, a seller chat or the
 * specification dialog in one of three modes. A scroll listener fades in the header.
 */
package com.altarel.im.mall.buyer.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.db.dao.FriendManager;
import com.altarel.im.chat.bean.Friend;
import com.altarel.im.chat.helper.AvatarLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.ShareHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.message.ChatActivity;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;
import com.altarel.im.chat.util.DensityUtil;
import com.altarel.im.chat.util.MessageUtils;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.CheckableImageView;
import com.altarel.im.chat.view.FoldTextView;
import com.altarel.im.mall.bean.AttributesItem;
import com.altarel.im.mall.bean.GoodsDetail;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.bean.ProductComment;
import com.altarel.im.mall.bean.ProductImgItem;
import com.altarel.im.mall.bean.ProductSummary;
import com.altarel.im.mall.buyer.ShopDetailActivity;
import com.altarel.im.mall.buyer.cart.MyCartActivity;
import com.altarel.im.mall.buyer.evaluate.EvaluateListActivity;
import com.altarel.im.mall.view.GridSpacingDecoration;
import com.altarel.im.mall.view.banner.BannerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate. Only the goods-id key is written by both start methods;
     * the transfer-id key is written only by the three-argument one.
     */
    public static final String EXTRA_GOODS_ID = "KEY_GOODS_ID";
    public static final String EXTRA_GOODS_TRANSFER_ID = "KEY_GOODS_TRANSFER_ID";

    /**
     * Vertical offset of this container drives the header alpha through the scroll listener set in
     * bindClickListeners.
     */
    private NestedScrollView scrollView;

    /**
     * Status-bar header faded by setHeaderAlpha; initTitleBar assigns it before its first
     * setHeaderAlpha call, and any earlier call would fail.
     */
    private View mergeStatusView;
    private BannerView bannerView;
    private TextView titleText;   //商品标题

    private TextView priceText;  //商品价格
    private TextView freightText;
    private TextView soldText;
    private TextView specificationsText;

    /**
     * Starts false. Inverted only by updateCollectionState, and read in toggleCollection to choose
     * between the add and cancel URLs.
     */
    private boolean collected;
    private CheckableImageView collectionIcon;
    private TextView collectionText;
    private TextView detailTitleText;
    private RecyclerView detailList;
    private TextView detailEndText;

    private DetailImageAdapter detailAdapter;

    /**
     * goodsId comes from the intent; transferId is null when the page was opened through the
     * two-argument start.
     */
    private String goodsId;
    private String transferId;
    /**
     * goodsInfo stays null until the detail request succeeds. The comment, shop and service
     * handlers check it, the share path is gated on shopId set in the same step, and the three
     * specification dialogs receive it as it is.
     */
    private GoodsDetail goodsInfo;
    /**
     * Copied from the loaded detail; a non-empty value is what allows sharing.
     */
    private String shopId;

    /**
     * Opens the page with no transfer id, so loading and sharing omit parentId and the dialogs get
     * a null transfer id.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOODS_ID, id);
        context.startActivity(intent);
    }

    /**
     * Also carries a transfer id, which loading and sharing send as parentId when non-empty, and
     * which is handed to every specification dialog.
     */
    public static void start(Context context, String id, String transferId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOODS_ID, id);
        intent.putExtra(EXTRA_GOODS_TRANSFER_ID, transferId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below. Views and the adapter are
        // bound before loadGoodsDetail because its callback writes to them. The status check is
        // sent right after, so the two responses may arrive in either order.
        setContentView(R.layout.activity_goods_detail);

        initTitleBar();
        goodsId = getIntent().getStringExtra(EXTRA_GOODS_ID);
        transferId = getIntent().getStringExtra(EXTRA_GOODS_TRANSFER_ID);

        scrollView = findViewById(R.id.scrollView);
        bannerView = findViewById(R.id.bannerView);
        titleText = findViewById(R.id.tvTitle);
        collectionIcon = findViewById(R.id.ivCollection);
        collectionText = findViewById(R.id.tvCollection);
        detailTitleText = findViewById(R.id.tvDetailTitle);
        detailEndText = findViewById(R.id.tvDetailEnd);
        priceText = findViewById(R.id.tvPrice);
        soldText = findViewById(R.id.tvSold);
        freightText = findViewById(R.id.tvFreight);
        specificationsText = findViewById(R.id.tvSpecifications);
        detailList = findViewById(R.id.rvDetail);
        detailAdapter = new DetailImageAdapter();
        detailList.setAdapter(detailAdapter);

        bannerView.setTextIndexShow(true);

        bindClickListeners();
        loadGoodsDetail();
        checkCollectionStatus();
    }

    private void initTitleBar() {
        // Hides the platform action bar; the layout supplies its own back buttons and centred
        // title.
        getSupportActionBar().hide();
        findViewById(R.id.ivLowBack).setOnClickListener(this::onBackClick);
        findViewById(R.id.iv_title_left).setOnClickListener(this::onTitleLeftClick);
        mergeStatusView = findViewById(R.id.mergerStatus);
        TextView centerText = findViewById(R.id.tv_title_center);
        // Header starts fully transparent, matching a scroll offset of 0.
        setHeaderAlpha(0);
        centerText.setText(getString(R.string.mall_title_product_detail));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTitleLeftClick(View v) {
        finish();
    }

    private void bindClickListeners() {

        findViewById(R.id.llCollection).setOnClickListener(this::onCollectionClick);
        findViewById(R.id.llTransfer).setOnClickListener(this::onTransferClick);
        findViewById(R.id.rlComment).setOnClickListener(this::onCommentClick);
        findViewById(R.id.llShop).setOnClickListener(this::onShopClick);
        findViewById(R.id.llService).setOnClickListener(this::onServiceClick);
        findViewById(R.id.llCart).setOnClickListener(this::onCartClick);

        findViewById(R.id.tvAddCart).setOnClickListener(this::onAddCartClick);
        findViewById(R.id.tvBuy).setOnClickListener(this::onBuyClick);

        findViewById(R.id.rlSpecifications).setOnClickListener(this::onSpecificationsClick);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Clamps scrollY to 0..500 and divides by 500. For example, scrollY 250 gives
                // alpha 0.5, 800 gives 1.0, and a negative overscroll value gives 0.
                float alpha = Math.min(500, Math.max(0, scrollY)) * 1.0f / 500;
                setHeaderAlpha(alpha);
            }
        });

    }

    private void onCollectionClick(View v) {
        toggleCollection();
    }

    private void onTransferClick(View v) {
        // shopId is set only by a successful detail load, so taps before that do nothing.
        if (!TextUtils.isEmpty(shopId)) {
            shareGoods();
        }
    }

    private void onCommentClick(View v) {
        if (goodsInfo != null) {
            EvaluateListActivity.start(context, goodsInfo.getShopId(), goodsId);
        }
    }

    private void onShopClick(View v) {
        if (goodsInfo != null) {
            // The shop page receives the whole loaded detail, serialized to a JSON string with
            // fastjson.
            ShopDetailActivity.startByGoodsDetail(context, JSON.toJSONString(goodsInfo));
        }
    }

    private void onServiceClick(View v) {
        if (goodsInfo != null) {
            startChatWithSeller(goodsInfo.getShopId());
        }
    }

    private void onCartClick(View v) {
        MyCartActivity.start(context);
    }

    private void onAddCartClick(View v) {
        // Mode ADD_CART; goodsInfo is passed even when still null.
        GoodsSpecificationSelectDialog.newInstance(this, GoodsSpecificationSelectDialog.Mode.ADD_CART, goodsInfo, transferId);
    }

    private void onBuyClick(View v) {
        GoodsSpecificationSelectDialog.newInstance(this, GoodsSpecificationSelectDialog.Mode.BUY, goodsInfo, transferId);
    }

    private void onSpecificationsClick(View v) {
        GoodsSpecificationSelectDialog.newInstance(this, GoodsSpecificationSelectDialog.Mode.DEFAULT, goodsInfo, transferId);
    }

    private void setHeaderAlpha(float alpha) {
        // Animating from alpha to the same alpha with zero duration and fillAfter leaves the view
        // held at that alpha. Each call starts a new animation that replaces the last one.
        AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
        aa.setDuration(0);
        aa.setFillAfter(true);
        mergeStatusView.startAnimation(aa);
    }

    /**
     * 加载商品详细信息
     */
    private void loadGoodsDetail() {
        LoadingHelper.showLoading(this);
        Map<String, String> map = new HashMap<>();
        // The goods id is always sent; parentId is added only for a non-empty transfer id.
        map.put("id", goodsId);
        if (!TextUtils.isEmpty(transferId)) {
            map.put("parentId", transferId);
        }
        HttpClient.request()
                .url(appConfig.getConfig().goodsDetailUrl)
                .params(map)
                .build()
                .execute(new JsonCallback<GoodsDetail>(GoodsDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<GoodsDetail> response) {
                        LoadingHelper.dismissLoading();
                        // Only a successful response fills the views and sets goodsInfo and
                        // shopId. Otherwise they keep their layout defaults and null.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            GoodsDetail data = response.getData();
                            goodsInfo = data;
                            shopId = data.getShopId();
                            freightText.setText(data.getFare());
                            priceText.setText(data.getPrice());
                            soldText.setText(getString(R.string.mall_sold_place_holder, data.getSaleNum()));
                            titleText.setText(data.getProductName());
                            detailTitleText.setText(data.getProductDescTitle());
                            detailEndText.setText(data.getProductDescEnd());
                            List<String> imageUrls = new ArrayList<>();
                            // One URL list, in server order, feeds both the banner and the
                            // description image list.
                            for (ProductImgItem item : data.getProductImg()) {
                                imageUrls.add(item.getUrl());
                            }
                            bannerView.setData(imageUrls);
                            detailAdapter.setImages(imageUrls);
                            List<String> specifications = new ArrayList<>();
                            for (AttributesItem item : data.getAttributes()) {
                                specifications.add(item.getName());
                            }
                            // Attribute names are joined with semicolons. For example, Red and XL
                            // give "Red;XL", and an empty attribute list gives an empty string.
                            specificationsText.setText(TextUtils.join(";", specifications));
                            bindFirstComment(data.getProductComment());
                            // Only an isSale value of exactly 0 switches the page to the off-sale
                            // state; any other value leaves buying enabled.
                            if (data.getIsSale() == 0) {
                                showOffSale();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private void showOffSale() {
        // Disables both purchase buttons and hides the specification row, so none of the three
        // dialogs can be opened from this page, and then shows the off-sale tip.
        findViewById(R.id.tvBuy).setEnabled(false);
        findViewById(R.id.tvAddCart).setEnabled(false);
        findViewById(R.id.rlSpecifications).setVisibility(View.GONE);
        findViewById(R.id.tvOffSaleTip).setVisibility(View.VISIBLE);
    }

    private void bindFirstComment(ProductComment firstComment) {
        // A comment is shown only when it exists and has a non-empty commentId. Otherwise the
        // layout's no-comment block stays visible.
        if (firstComment != null && !TextUtils.isEmpty(firstComment.getCommentId())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            CommentInfo commentInfo = new CommentInfo();
            commentInfo.content = firstComment.getCommentContent();
            // The avatar key is taken from the comment's user-id field and later passed as the URL
            // argument to the avatar loader.
            commentInfo.headImageUrl = firstComment.getCommentUserId();
            commentInfo.username = firstComment.getCommentUsername();
            // The create time is parsed as seconds and multiplied by 1000 to get milliseconds, so
            // "60" becomes 60000 ms. It is formatted with the device's default time zone, to the
            // minute. Text that is null or not numeric throws NumberFormatException.
            commentInfo.time = sdf.format(new Date(Long.parseLong(firstComment.getCommentCreateTime()) * 1000));
            commentInfo.images = firstComment.getCommentImages();
            showComment(commentInfo);
        }
    }

    private void showComment(CommentInfo commentInfo) {
        // Swaps the placeholder for the comment block. The holder is built on the included item
        // view directly, not inside a RecyclerView.
        findViewById(R.id.rlNoComment).setVisibility(View.GONE);
        findViewById(R.id.llRootComment).setVisibility(View.VISIBLE);
        View containerView = findViewById(R.id.llCommentItem);
        CommentViewHolder vh = new CommentViewHolder(containerView);
        vh.bind(commentInfo);
    }

    private void checkCollectionStatus() {
        Map<String, String> params = new HashMap<>();
        // Only the goods id is sent; the response body is ignored, and only its success decides
        // the state.
        params.put("id", goodsId);
        HttpClient.request()
                .url(appConfig.getConfig().collectionCheckUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        // result code 400102 leaves the collection state unchanged; success
                        // shows it collected, even if a toggle answered first
                        if ((response == null || response.getResultCode() != 400102)
                                && ResponseChecker.checkSuccess(context, response)) {
                            collected = false;
                            updateCollectionState();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private void toggleCollection() {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        // The URL is chosen from the flag at tap time: collected means cancel, otherwise add.
        // wasCollected captures that same value for the response.
        String url = collected ? appConfig.getConfig().cancelCollectionUrl : appConfig.getConfig().addCollectionUrl;
        final boolean wasCollected = collected;
        HttpClient.request()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // The flag is set back to the pre-request value (the status check may
                            // have answered meanwhile), so !collected means the item has just been
                            // added.
                            collected = wasCollected;
                            ToastUtil.showToast(context, getString(!collected ? R.string.collection_success : R.string.tip_collection_canceled));
                            // The flag was reset to wasCollected above, so the inversion leaves it
                            // true after a confirmed add and false after a confirmed cancel.
                            updateCollectionState();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    private void shareGoods() {
        Map<String, String> params = new HashMap<>();
        // shopId and productId are always sent; parentId is sent only for a non-empty transfer id,
        // as in the detail load.
        params.put("shopId", shopId);
        params.put("productId", goodsId);
        if (!TextUtils.isEmpty(transferId)) {
            params.put("parentId", transferId);
        }
        HttpClient.request()
                .url(appConfig.getConfig().goodsTransferUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(ApiResponse<String> response) {
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // The share card content combines the product id with the id returned
                            // by the transfer request. The card also shows the loaded name, price
                            // and first image, if the goods has one.
                            ShareHelper.shareGoods(context,
                                    appConfig,
                                    MessageUtils.buildTransferContent(goodsId, response.getData()),
                                    goodsInfo.getProductName(),
                                    goodsInfo.getPrice(),
                                    goodsInfo.getProductImg().isEmpty() ? null : goodsInfo.getProductImg().get(0).getUrl()
                            );
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * This flips the flag instead of setting it, so callers must only invoke it after a
     * server-confirmed change, with the flag holding the state that change started from.
     */
    private void updateCollectionState() {
        collected = !collected;
        // While collected, the label offers cancelling; otherwise it offers collecting. The icon's
        // checked state mirrors the flag.
        collectionText.setText(getString(collected ? R.string.cancel_collection : R.string.collection));
        collectionIcon.setChecked(collected);
    }

    private void startChatWithSeller(String shopId) {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        // The signed-in user's access token from app config goes with the shop id.
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        params.put("shopId", shopId);
        HttpClient.request()
                .url(appConfig.getConfig().shopServiceUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            OrderDetail data = response.getData();
                            // The response's orderId field is compared with the current user's id.
                            // If they are equal, the shop's service account is the user, so the
                            // chat is refused with a toast.
                            if (TextUtils.equals(appConfig.getSelf().getUserId(), data.getOrderId())) {
                                ToastUtil.showToast(context, getString(R.string.mall_cannot_talk_self));
                                return;
                            }
                            // Looks up the local friend record by the user's id and that id. A
                            // record with status 23 has its status set to 0 before the chat opens.
                            Friend friend = FriendManager.getInstance().getFriend(appConfig.getSelf().getUserId(), data.getOrderId());
                            if (friend != null && friend.getStatus() == 23) {
                                FriendManager.getInstance().updateFriendStatus(friend.getOwnerId(), friend.getUserId(), 0);
                            }
                            if (friend == null) {
                                // With no local record, one is created from the response's orderId
                                // and orderNo. If creation returns null, the flow stops with a
                                // generic toast.
                                friend = FriendManager.getInstance().createFriend(data.getOrderId(), data.getOrderNo());
                            }
                            if (friend == null) {
                                ToastUtil.showToast(context, getString(R.string.unknown));
                                return;
                            }
                            // The first product image, if any, becomes the chat card's thumbnail.
                            // The card also carries the image the service response returns.
                            ProductSummary summary = new ProductSummary(goodsInfo.getId(), goodsInfo.getProductName(),
                                    goodsInfo.getProductImg().isEmpty() ? null : goodsInfo.getProductImg().get(0).getUrl(), data.getGoodsImage());
                            summary.setPrice(goodsInfo.getPrice());
                            // The chat opens with the friend and the product summary serialized to
                            // JSON.
                            ChatActivity.start(context, friend, JSON.toJSONString(summary));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        // A failed request shows a generic error rather than the network-error
                        // toast used by the other requests.
                        ToastUtil.showError(context);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holder reused to show the single first comment outside any list. Its constructor wires the
     * comment's image grid.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImageView;
        private TextView usernameView;
        private TextView timeView;
        private FoldTextView contentView;
        private RecyclerView imagesView;

        private final CommentImageAdapter imageAdapter;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            headImageView = itemView.findViewById(R.id.ivHeadImage);
            usernameView = itemView.findViewById(R.id.tvCommentUsername);
            timeView = itemView.findViewById(R.id.tvCommentTime);
            contentView = itemView.findViewById(R.id.tvCommentContent);
            imagesView = itemView.findViewById(R.id.rvCommentImage);
            imageAdapter = new CommentImageAdapter();
            imagesView.setAdapter(imageAdapter);
            //noinspection ConstantConditions
            GridSpacingDecoration decoration = new GridSpacingDecoration(3, DensityUtil.dp2px(itemView.getContext(), 6), false);
            imagesView.addItemDecoration(decoration);
        }

        public void bind(CommentInfo data) {
            // The avatar is loaded only for a non-empty key; otherwise the image view keeps its
            // layout default.
            if (!TextUtils.isEmpty(data.headImageUrl)) {
                AvatarLoader.getInstance().displayAvatar(data.username, data.headImageUrl, headImageView, true);
            }
            usernameView.setText(data.username);
            timeView.setText(data.time);
            // Collapsing before setting text makes each bind start with the content folded.
            contentView.setExpanded(false);
            contentView.setText(data.content);
            imageAdapter.setImages(data.images);
            // The listener captures this data, so a tap opens a preview of this comment's image
            // list starting at the tapped index.
            imageAdapter.setListener(index -> onImageClick(data, index));
        }

        private void onImageClick(CommentInfo data, int index) {
            MultiImagePreviewActivity.start(itemView.getContext(), data.images, index);
        }
    }

    /**
     * 评论信息
     */
    public static class CommentInfo {
        /**
         * Plain holder filled by bindFirstComment. time is already formatted, and headImageUrl
         * holds the comment's user-id value.
         */
        public String headImageUrl;
        public String username;
        public String time;
        public String content;
        public List<String> images;
    }
}
