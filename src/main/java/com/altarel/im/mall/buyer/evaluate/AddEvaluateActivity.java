/*
 * Lets a buyer write a text review and attach up to six uploaded pictures for each product of an
 * order, then sends all reviews in one request. The product list arrives as a JSON string in the
 * intent and is parsed into ProductAttribute items; each row's typed text is stored back into that
 * item's hint. Uploaded image URLs are kept in imagesByPosition, keyed by row index. Tapping a
 * row's add tile records the row in selectedPosition and offers camera or album. Album results
 * come through onActivityResult and camera results through an EventBus event; both are compressed
 * with Luban, uploaded, and appended to that row. On submit, every row becomes a ShopBrief that is
 * posted as JSON; a successful post refreshes orders and closes the screen.
 */
package com.altarel.im.mall.buyer.evaluate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.MyApplication;
import com.altarel.im.R;
import com.altarel.im.chat.bean.event.EventMallOrderRefresh;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.ui.tool.MultiImagePreviewActivity;
import com.altarel.im.chat.util.ImageUploader;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.video.EasyCameraActivity;
import com.altarel.im.chat.video.VideoCompressedEvent;
import com.altarel.im.chat.view.photopicker.SelectModel;
import com.altarel.im.chat.view.photopicker.intent.PhotoPickerIntent;
import com.altarel.im.mall.bean.ShopProduct;
import com.altarel.im.mall.bean.ShopBrief;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddEvaluateActivity extends BaseActivity{
    /**
     * Cap on images per row, used in two places: the album picker may add only the space left, and
     * ImageAdapter drops the add tile once a row holds this many.
     */
    private static final int MAX_IMAGE_COUNT = 6;
    private static final int INDEX_FIRST = 0;
    /**
     * Request code checked in onActivityResult; results with any other code are passed straight to
     * super.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x1118;

    private String shopId;
    private String orderId;
    /**
     * Rebuilt from scratch on every submit by collectEvaluations.
     */
    private List<ShopBrief> evaluations = new ArrayList<>();
    private EvaluateItemAdapter evaluateAdapter;
    private Button commitButton;
    /**
     * Parsed in onCreate. List order defines the row positions used as keys in imagesByPosition,
     * and each item's hint holds the text typed for that row.
     */
    private List<ShopProduct.ProductAttribute> goodsList;
    /**
     * Uploaded image URLs per row index; a missing key means the row has no images yet.
     */
    private SparseArray<ArrayList<String>> imagesByPosition;
    /**
     * Row that the next finished upload is appended to; set by ImageAdapter.onAddClick.
     */
    private int selectedPosition;
    private RecyclerView evaluateRecycler;
    /**
     * Number of compression results a multi-image selection waits for before uploading; lowered by
     * one for each failed compression.
     */
    private int pendingCount;

    /**
     * 添加评价Activity的入口方法
     *
     * @param context 应用上下文对象
     * @param shopId 店铺id
     * @param orderId 订单id
     * @param jsonBean 商品信息
     */
    public static void start(Context context, String shopId, String orderId, String jsonBean) {
        // The product list travels as a JSON string; onCreate parses it back into ProductAttribute
        // items.
        Intent intent = new Intent(context, AddEvaluateActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("jsonBean", jsonBean);
        context.startActivity(intent);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState Bundle对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Registered here and unregistered in onDestroy, so camera results posted as
        // VideoCompressedEvent reach onVideoEvent only while this screen exists.
        EventBus.getDefault().register(this);
        shopId = getIntent().getStringExtra("shopId");
        orderId = getIntent().getStringExtra("orderId");
        // Must run before initViews, because the adapter is built directly on this list.
        goodsList = JSON.parseArray(getIntent().getStringExtra("jsonBean"), ShopProduct.ProductAttribute.class);
        // Created before the adapter binds rows, because bindHolder and uploads read it.
        imagesByPosition = new SparseArray<>();
        initTitleBar();
        initViews();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClick(v));
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(getResources().getString(R.string.mall_commit_evaluate));
    }

    /**
     * 返回
     *
     * @param view view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        evaluateRecycler = findViewById(R.id.rv_add_evaluate);
        // Vertical list with one row per product.
        evaluateRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        evaluateAdapter = new EvaluateItemAdapter(goodsList);
        evaluateRecycler.setAdapter(evaluateAdapter);
        commitButton = findViewById(R.id.bt_commit);
        ButtonStyler.apply(context, commitButton);
        commitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    /**
     * 提交评价
     *
     * @param view view
     */
    private void onSubmitClick(View view) {
        collectEvaluations();
    }

    /**
     * 收集评价
     */
    private void collectEvaluations() {
        // Cleared so that a submit tapped again after a failed request does not send duplicate
        // entries.
        evaluations.clear();
        // Example: two products, with row 0 holding two uploaded URLs, give two ShopBriefs; the
        // first has address "url1,url2" and the second has no address set.
        for (int i = INDEX_FIRST; i < goodsList.size(); i++) {
            ShopBrief shopBrief = new ShopBrief();
            shopBrief.setShopPhone(goodsList.get(i).getUnit());
            shopBrief.setShopName(goodsList.get(i).getValue());
            shopBrief.setShopLogo(goodsList.get(i).getHint());
            ArrayList<String> images = imagesByPosition.get(i);
            // Rows without images leave the address unset instead of setting an empty string.
            if (images != null && images.size() > 0) {
                shopBrief.setShopAddress(TextUtils.join(",", images));
            }
            evaluations.add(shopBrief);
        }
        submitEvaluate(shopId, evaluations);
    }

    /**
     * 提交评价
     * @param shopId 店铺id
     * @param evaluate 评价列表
     */
    private void submitEvaluate(String shopId, List<ShopBrief> evaluate) {
        // The loading dialog stays up until either the response handler or onError dismisses it.
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", appConfig.getSelfStatus().accessToken);
        // The whole list goes as one JSON array in the jsonData form field, together with the
        // order and shop ids.
        String jsonData = JSON.toJSONString(evaluate);
        params.put("orderId", orderId);
        params.put("jsonData", jsonData);
        params.put("shopId", shopId);
        HttpClient.request()
                .url(appConfig.getConfig().evaluateAddUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(ApiResponse<String> result) {
                        handleResponse(result);
                    }

                    public void handleResponse(ApiResponse<String> response) {
                        LoadingHelper.dismissLoading();
                        // If the checker rejects the response, the screen stays open with all
                        // input kept, so submit can be tapped again.
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // 刷新订单列表
                            EventBus.getDefault().post(new EventMallOrderRefresh(true, 0));
                            // Sent with a fixed action string to any receiver registered for it.
                            sendBroadcast(new Intent("com.altarel.immall_order_detail_finish"));
                            ToastUtil.showToast(AddEvaluateActivity.this, getResources().getString(R.string.tip_public_success));
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * 添加数据的自定义Adapter
     */
    class EvaluateItemAdapter extends RecyclerView.Adapter<EvaluateItemAdapter.EvaluateItemHolder> {
        /**
         * The same list object as goodsList, so text saved into a hint here is what
         * collectEvaluations later reads.
         */
        private List<ShopProduct.ProductAttribute> items;

        /**
         * 自定义Adapter的构造方法
         *
         * @param items 数据
         */
        public EvaluateItemAdapter(List<ShopProduct.ProductAttribute> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public EvaluateItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * createView
         */
        public EvaluateItemHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            return new EvaluateItemHolder(LayoutInflater.from(context).inflate(R.layout.activity_evaluate_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EvaluateItemHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * bindView
         */
        public void bindHolder(@NonNull EvaluateItemHolder holder, final int position) {
            // Loads the product picture from the item's code without blocking; on success the
            // bitmap is set on the holder, on failure only a log line is written.
            ImageLoader.loadBitmap(context, items.get(position).getCode(),
                    bitmap -> setGoodsImage(holder, bitmap), e -> logLoadError(e));
            holder.titleView.setText(items.get(position).getGroup());
            // A recycled holder still carries the previous row's watcher in its tag. It is removed
            // before setText, or that watcher would copy this row's text into the previous row's
            // item.
            if (holder.commentEdit.getTag() instanceof TextWatcher) {
                holder.commentEdit.removeTextChangedListener((TextWatcher) holder.commentEdit.getTag());
            }
            // Restores the text saved for this row, so it reappears after scrolling.
            holder.commentEdit.setText(items.get(position).getHint());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is written into the hint of the row this watcher was created for.
                    items.get(position).setHint(s.toString());
                }
            };
            holder.commentEdit.addTextChangedListener(watcher);
            // The tag keeps the watcher so the next bind of this holder can detach it.
            holder.commentEdit.setTag(watcher);
            // A new image adapter is made on each bind and carries the row index, so its add tile
            // knows which row to fill.
            ImageAdapter imageAdapter = new ImageAdapter(position);
            holder.imageRecycler.setAdapter(imageAdapter);
            List<String> imagePaths;
            // A row with no uploads gets a fresh empty list that is not put in the map; the strip
            // then shows only the add tile.
            if (imagesByPosition.get(position) == null) {
                imagePaths = new ArrayList<>();
            } else {
                // The map's own list is handed over, so deletions in ImageAdapter change
                // imagesByPosition directly.
                imagePaths = imagesByPosition.get(position);
            }
            imageAdapter.setImagePaths(imagePaths);
        }

        /**
         * 设置显示图片icon
         */
        private void setGoodsImage(EvaluateItemHolder holder, Bitmap bitmap) {
            holder.goodsImage.setImageBitmap(bitmap);
        }

        /**
         * 图片加载失败
         */
        private void logLoadError(Exception e) {
            Log.e("AddEvaluate", "onBindViewHolder: 图片加载失败" );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * 自定义ViewHolder类
         */
        class EvaluateItemHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RoundedImageView goodsImage;
            private EditText commentEdit;
            private RecyclerView imageRecycler;

            /**
             * 自定义Holder的构造方法
             *
             * @param itemView itemView
             */
            public EvaluateItemHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_goods_title);
                goodsImage = itemView.findViewById(R.id.iv_goods_image);
                commentEdit = itemView.findViewById(R.id.et_evaluate);
                imageRecycler = itemView.findViewById(R.id.rv_evaluate);
                // Horizontal strip of this row's images.
                imageRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }

    /**
     * 弹出相册或相机对话框
     */
    private void showPickerDialog() {
        // Index 0 is the camera; any other choice opens the album.
        final String[] groups = { getString(R.string.photograph), getString(R.string.album)};
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(groups, 0, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openAlbum();
                        }
                        // Dismissed after starting the camera or album, so the dialog closes on
                        // the first tap.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The camera result does not come back through onActivityResult; it arrives as a
        // VideoCompressedEvent handled by onVideoEvent.
        Intent intent = new Intent(this, EasyCameraActivity.class);
        startActivity(intent);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Works out how many more images the row may take. Example: a row with 4 images lets the
        // picker select at most 6 - 4 = 2.
        ArrayList<String> images = imagesByPosition.get(selectedPosition);
        int size;
        if (images != null) {
            size = images.size();
        } else {
            size = 0;
        }

        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        // Empty preselection, so only newly picked paths are returned and added to the row's
        // images.
        ArrayList<String> selectedPhotos = new ArrayList<>();
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCamera(false);
        intent.setMaxTotal(MAX_IMAGE_COUNT - size);
        intent.setSelectedPaths(selectedPhotos);
        intent.setShowVideo(false);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 接收eventBus消息
     * @param event 携带文件路径的Event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVideoEvent(VideoCompressedEvent event) {
        // The camera file goes through the same compress-then-upload path as a single album image.
        File file = new File(event.path);
        compressImage(file);
    }

    /**
     * 返回onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes or a cancelled picker go straight to super and change nothing here.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != RESULT_OK) {
            // 不是选图请求或未成功返回
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data != null){
            // Reads the picker's result extras: whether originals were chosen, and the list of
            // selected paths.
            boolean isOriginal = data.getBooleanExtra("select_result_Original", false);
            ArrayList<String> list = data.getStringArrayListExtra("select_result");
            handleSelectedImages(list, isOriginal);
        } else {
            ToastUtil.show(this, R.string.c_photo_album_failed);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 压缩图片
     * @param file 选择的图片
     */
    private void compressImage(File file) {
        // One-element list, because uploadImages takes a list.
        ArrayList<String> newList = new ArrayList<>();
        //进行图片压缩
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File compressedFile) {
                        // 压缩成功，上传压缩后的图片
                        newList.add(compressedFile.getPath());
                        uploadImages(newList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩失败，上传原图
                        newList.add(file.getPath());
                        uploadImages(newList);
                    }

                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * 处理选择的图片
     * @param list 图片地址集合
     * @param isOriginal 是否是原始的图片
     */
    private void handleSelectedImages(ArrayList<String> list, boolean isOriginal) {
        // When originals were chosen, the paths are uploaded as they are, with no compression.
        if (isOriginal) {
            uploadImages(list);
            return;
        }
        // The target count includes unsupported files, because those are put into newList
        // directly. Example: 3 picks with one non-matching path set the target to 3; the path is
        // added at once, and the two compressed files bring the size to 3, which starts the
        // upload.
        pendingCount = list.size();
        List<String> unsupportedUris = new ArrayList<>();
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            boolean isMatch = false;
            // Plain suffix match on the path; case matters, so "JPG" counts as unsupported.
            List<String> patterns = Arrays.asList("jpg", "jpeg", "png", "webp");
            for (int j = 0; j < patterns.size(); j++) {
                if (list.get(i).endsWith(patterns.get(j))) {
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch) {
                unsupportedUris.add(list.get(i));
            }
        }
        // Paths without a listed suffix skip compression and are uploaded as picked.
        if (unsupportedUris.size() > 0) {
            newList.addAll(unsupportedUris);
            list.removeAll(unsupportedUris);
        }
        // With nothing left to compress, the compressor reports nothing, so the upload starts here.
        if (list.isEmpty()) {
            uploadImages(newList);
            return;
        }
        Luban.with(this)
                .load(list)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File compressedFile) {
                        // 压缩成功，全部处理完后上传
                        newList.add(compressedFile.getPath());
                        // Uploads only once every expected file has arrived.
                        if (newList.size() == pendingCount) {
                            uploadImages(newList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩失败，不再等待该图片
                        pendingCount = pendingCount - 1;
                        if (newList.size() == pendingCount) {
                            uploadImages(newList);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                }).launch();
    }

    /**
     * 图片上传
     * @param paths 图片路径
     */
    private void uploadImages(ArrayList<String> paths) {
        // Nothing to upload: no loading dialog and no request.
        if (paths.isEmpty()) {
            return;
        }
        LoadingHelper.showLoading(context);
        ImageUploader.upload(context, paths, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(List<String> imageUrls) {
                LoadingHelper.dismissLoading();
                // Results go to whichever row selectedPosition names when the upload finishes.
                ArrayList<String> list = imagesByPosition.get(selectedPosition);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.addAll(imageUrls);
                // Puts the list in the map, which matters for a row that had no list before.
                imagesByPosition.put(selectedPosition, list);
                // Rebinding every row makes new image adapters that show the updated lists.
                evaluateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                LoadingHelper.dismissLoading();
                ToastUtil.showToast(context, getString(R.string.upload_failed));
            }
        });
    }

    /**
     * 评价图片的Adapter，未满时第一项为添加按钮
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        /**
         * Built from the application context, not from this activity.
         */
        private final LayoutInflater inflater;
        private List<String> imagePaths;
        /**
         * Index of the product row this strip belongs to; used for add clicks and previews.
         */
        private int rowIndex;

        public ImageAdapter(int position) {
            rowIndex = position;
            inflater = LayoutInflater.from(MyApplication.getInstance());
        }

        public void setImagePaths(List<String> imagePaths) {
            // The list is kept as passed in, so removals here act on the caller's list.
            this.imagePaths = imagePaths;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public ImageViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_evaluate_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(@NonNull ImageViewHolder holder, int position) {
            // View type 0 is only the add tile.
            if (getItemViewType(position) == 0) {
                holder.imageView.setImageResource(R.mipmap.btn_add_pic_normal);
                holder.deleteView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> onAddClick(v));
            } else {
                // While the add tile is shown, image positions are shifted by one. Example: 2
                // images give 3 items; position 0 is the add tile, 1 maps to image 0 and 2 maps to
                // image 1. A full row has no tile and no shift.
                if (imagePaths.size() < MAX_IMAGE_COUNT) {
                    position = position - 1;
                }
                ImageLoader.loadImage(context, imagePaths.get(position),
                        holder.imageView);
                // Image index after the shift, captured for the delete and preview listeners.
                final int currentIndex = position;
                holder.deleteView.setOnClickListener(v -> onDeleteClick(currentIndex, v));
                holder.itemView.setOnClickListener(v -> onPreviewClick(currentIndex, v));
            }
        }

        /**
         * 添加
         */
        private void onAddClick(View v) {
            showPickerDialog();
            // show() returns at once, so the row is recorded before the user picks camera or
            // album.
            selectedPosition = rowIndex;
        }

        /**
         * 删除
         */
        private void onDeleteClick(int currentIndex, View v) {
            // For a row that has images, this list is the same object as in imagesByPosition, so
            // the deletion also applies to what submit sends.
            imagePaths.remove(currentIndex);
            notifyDataSetChanged();
        }

        /**
         * 图片预览
         */
        private void onPreviewClick(int currentIndex, View v) {
            Intent intent = new Intent(AddEvaluateActivity.this, MultiImagePreviewActivity.class);
            // The preview gets the row's full URL list from the map and opens at the tapped image
            // index.
            intent.putExtra("images", (Serializable) imagesByPosition.get(rowIndex));
            intent.putExtra("position", currentIndex);
            intent.putExtra("change_selected", false);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // A full row shows 6 image tiles; otherwise it shows the images plus the add tile, so
            // an empty row has 1 item.
            if (imagePaths.size() >= MAX_IMAGE_COUNT) {
                return MAX_IMAGE_COUNT;
            }
            return imagePaths.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // When the row is full, every position is an image.
            if (imagePaths.size() >= MAX_IMAGE_COUNT) {
                return  1;
            } else if (position > INDEX_FIRST) {
                return 1;
            }
            return INDEX_FIRST;
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView deleteView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.sdv);
                deleteView = itemView.findViewById(R.id.iv_delete_image);
            }
        }
    }

    /**
     * 结束时，注销EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
