/*
 * Fills in a goods form and sends it to the server, either publishing a new item or, when a goods
 * id is passed in, loading that item and saving edits to it. remoteImages holds the picture URLs
 * of the loaded item. localImages holds picked files; each is uploaded right after picking and its
 * URL is stored in uploadedUrls. Specifications are edited in a child screen.
 * SetSpecificationActivity keeps them locally until publish sends them as one attribute string,
 * while EditSpecificationActivity saves them on the server itself, so an edit submit leaves them
 * out. A publish tap calls submit only after validateInput passes.
 */
package com.altarel.im.mall.business.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.ChatHelper;
import com.altarel.im.chat.data.cache.category.CategoryCache;
import com.altarel.im.chat.bean.category.Category;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ImageUploader;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.filter.DecimalFilter;
import com.altarel.im.chat.util.filter.InputLimitFilter;
import com.altarel.im.chat.view.photopicker.SelectModel;
import com.altarel.im.chat.view.photopicker.intent.PhotoPickerIntent;
import com.altarel.im.mall.bean.AttributesItem;
import com.altarel.im.mall.bean.GoodsDetail;
import com.altarel.im.mall.bean.ProductImgItem;
import com.altarel.im.mall.buyer.BuyerState;
import com.altarel.im.mall.buyer.classification.ClassificationActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PublishGoodsActivity extends BaseActivity {
    public static final String EXTRA_GOODS_ID = "KEY_GOODS_ID";
    // 最多的文字数量
    private static final int MAX_TITLE_LENGTH = 40;
    /**
     * Request codes that tell onActivityResult which child screen is returning.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final int REQUEST_SPECIFICATION = 101;
    private static final int REQUEST_CLASSIFICATION = 102;
    private EditText titleEdit;
    private EditText detailTitleEdit;
    private EditText detailEndEdit;
    private TextView charLimitView;
    private RecyclerView imageList;
    private TextView classifyView;
    private TextView priceView;
    private TextView freightView;
    private TextView discountView;
    private TextView specificationsView;
    private ImageAdapter imageAdapter;

    // 本地图片url到服务器图片url
    private Map<String, String> uploadedUrls = new HashMap<>();
    // 由编辑模式产生的已上传的商品图片
    private LinkedHashSet<String> remoteImages = new LinkedHashSet<>();
    // 本地待上传图片
    private LinkedHashSet<String> localImages = new LinkedHashSet<>();
    // 选择的分类
    private Category category;
    // 规格块列表
    private List<SetSpecificationActivity.SpecificationBlock> specifications = new ArrayList<>();
    // 正在编辑的商品ID
    private String goodsId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PublishGoodsActivity.class));
    }

    /**
     * 启动进入编辑模式
     * @param context 上下文
     * @param goodsId 正在编辑的商品ID
     */
    public static void start(Context context, String goodsId) {
        Intent intent = new Intent(context, PublishGoodsActivity.class);
        // A non-empty id switches the screen to edit mode.
        intent.putExtra(EXTRA_GOODS_ID, goodsId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_goods);
        Intent intent = getIntent();
        // Read before initTitleBar, because the title text depends on isEditMode.
        goodsId = intent.getStringExtra(EXTRA_GOODS_ID);
        initTitleBar();
        // 状态为2时隐藏折扣行
        if (BuyerState.rewardStrategy == 2) {
            findViewById(R.id.rlDiscount).setVisibility(View.GONE);
        }

        // 获取控件
        titleEdit = findViewById(R.id.etTitle);
        detailTitleEdit = findViewById(R.id.etDetailTitle);
        detailEndEdit = findViewById(R.id.etDetailEnd);
        charLimitView = findViewById(R.id.tvCharLimit);
        imageList = findViewById(R.id.rvImage);
        classifyView = findViewById(R.id.tvClassify);
        priceView = findViewById(R.id.tvPrice);
        freightView = findViewById(R.id.tvFreight);
        discountView = findViewById(R.id.tvDiscount);
        specificationsView = findViewById(R.id.tvSpecifications);

        // 处理商品标题，限制最大长度，处理文字余量显示
        titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including setText from loadGoods, so the counter is right
                // after an item loads.
                charLimitView.setText(getString(R.string.mall_publish_char_limit, s.length(), MAX_TITLE_LENGTH));
            }
        });
        // The watcher does not run at start, so the counter is primed with 0.
        charLimitView.setText(getString(R.string.mall_publish_char_limit, 0, MAX_TITLE_LENGTH));

        // 处理图片
        imageAdapter = new ImageAdapter(context, filePath -> removeImage(filePath), () -> pickImages());
        imageList.setAdapter(imageAdapter);

        // 处理分类
        findViewById(R.id.rlClassify).setOnClickListener(this::onClassifyClick);

        // 处理规格
        findViewById(R.id.rlSpecifications).setOnClickListener(this::onSpecificationsClick);

        // 处理价格、运费、折让文本框
        List<TextView> textViews = Arrays.asList(
                priceView, freightView, discountView
        );
        for (TextView view : textViews) {
            // 设置输入类型、过滤器
            view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            view.setFilters(new InputFilter[] {InputLimitFilter.create(), DecimalFilter.create()});
        }

        // 处理发布按钮
        Button publish = findViewById(R.id.btnPublish);
        ButtonStyler.apply(this, publish);
        publish.setOnClickListener(this::onPublishClick);
        // In edit mode the button reads confirm and the form is filled from the server; submit
        // later picks the edit URL.
        if (isEditMode()) {
            publish.setText(R.string.confirm);
            loadGoods();
        }
    }

    // 删除图片
    private void removeImage(String filePath) {
        // A path is looked up among the server URLs first; otherwise it is a picked file. Its
        // uploadedUrls entry is kept.
        if (remoteImages.contains(filePath)) {
            remoteImages.remove(filePath);
        } else {
            localImages.remove(filePath);
        }
        refreshImageList();
    }

    // 选择图片
    private void pickImages() {
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        // 选择图片模式：多图
        intent.setSelectModel(SelectModel.MULTI);
        // 已选择的图片
        intent.setSelectedPaths(new ArrayList<>(localImages));
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    // 点击商品分类
    private void onClassifyClick(View v) {
        ClassificationActivity.startForResult(this, REQUEST_CLASSIFICATION);
    }

    // 点击规格
    private void onSpecificationsClick(View v) {
        if (isEditMode()) {
            // In edit mode the child screen gets the goods id and saves each block on the server;
            // in publish mode blocks are only edited locally. Both return the list under
            // REQUEST_SPECIFICATION.
            EditSpecificationActivity.start(this, REQUEST_SPECIFICATION, goodsId, specifications);
        } else {
            SetSpecificationActivity.start(this, REQUEST_SPECIFICATION, specifications);
        }
    }

    // 点击发布
    private void onPublishClick(View v) {
        // Nothing is sent unless every check passes; the failing check shows its own toast.
        if (validateInput()) {
            submit();
        }
    }

    // 从服务器加载商品数据，进行编辑
    private void loadGoods() {
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        HttpClient.request().url(appConfig.getConfig().goodsDetailUrl)
                .params(params).build().execute(new JsonCallback<GoodsDetail>(GoodsDetail.class) {
            @Override
            public void onResponse(ApiResponse<GoodsDetail> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    GoodsDetail detail = response.getData();
                    // The item's category must be in the local CategoryCache; if it is not, a
                    // toast is shown and the screen closes without filling the form.
                    category = CategoryCache.getInstance().findById(detail.getCategoryId());
                    if (category == null) {
                        ToastUtil.showToast(context, "老数据，不用管");
                        finish();
                        return;
                    }
                    classifyView.setText(category.getName());
                    discountView.setText(detail.getForwardCommission());
                    freightView.setText(detail.getFare());
                    priceView.setText(detail.getPrice());
                    titleEdit.setText(detail.getProductName());
                    detailTitleEdit.setText(detail.getProductDescTitle());
                    detailEndEdit.setText(detail.getProductDescEnd());
                    // 加载图片
                    List<ProductImgItem> productImgList = detail.getProductImg();
                    // Server pictures go into remoteImages in the order given, ahead of any picked
                    // files in the list.
                    for (ProductImgItem imgItem : productImgList) {
                        remoteImages.add(imgItem.getUrl());
                    }
                    refreshImageList();
                    // 加载规格
                    List<AttributesItem> attributesList = detail.getAttributes();
                    for (AttributesItem item : attributesList) {
                        SetSpecificationActivity.SpecificationBlock block = new SetSpecificationActivity.SpecificationBlock();
                        block.id = item.getItemId();
                        block.title = item.getName();
                        // Values arrive comma-joined, so "Red,Blue" becomes the two values Red and
                        // Blue. The block keeps the server id so EditSpecificationActivity can
                        // modify or delete it.
                        String[] values = item.getValues().split(",");
                        for (String value : values) {
                            block.values.add(new SetSpecificationActivity.SpecificationValue(value));
                        }
                        specifications.add(block);
                    }
                    // The specifications row shows the block titles joined by commas, for example
                    // "Color,Size".
                    specificationsView.setText(TextUtils.join(",", getSpecificationNames()));
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showError(context);
            }
        });
    }

    // 刷新图片列表
    private void refreshImageList() {
        // Server pictures are listed first, then picked files, matching the order in which
        // buildImageUrls sends them.
        List<String> images = new ArrayList<>(remoteImages.size() + localImages.size());
        images.addAll(remoteImages);
        images.addAll(localImages);
        imageAdapter.setImages(images);
    }

    // 是否是编辑模式
    private boolean isEditMode() {
        return !TextUtils.isEmpty(goodsId);
    }

    // 验证输入
    private boolean validateInput() {
        // Checks run in this order and stop at the first failure: pictures, uploads, title, detail
        // texts, category, specifications, price, freight, discount.
        if (remoteImages.isEmpty() && localImages.isEmpty()) {
            ToastUtil.show(context, R.string.mall_publish_require_image);
            return false;
        }
        // A picked picture whose upload failed has no URL to publish: it is picked again or removed.
        for (String filePath : localImages) {
            if (TextUtils.isEmpty(uploadedUrls.get(filePath))) {
                ToastUtil.show(context, R.string.upload_failed);
                return false;
            }
        }
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtil.show(context, R.string.mall_publish_require_title);
            return false;
        }
        if (TextUtils.isEmpty(detailTitleEdit.getText())) {
            ToastUtil.show(context, R.string.mall_publish_require_detail_title);
            return false;
        }
        if (TextUtils.isEmpty(detailEndEdit.getText())) {
            ToastUtil.show(context, R.string.mall_publish_require_detail_end);
            return false;
        }
        if (category == null) {
            ToastUtil.show(context, R.string.mall_publish_require_classification);
            return false;
        }
        if (specifications.isEmpty()) {
            ToastUtil.show(context, R.string.mall_publish_require_specifications);
            return false;
        }
        if (TextUtils.isEmpty(priceView.getText())) {
            ToastUtil.show(context, R.string.mall_publish_require_price);
            return false;
        }
        // compareTo ignores scale, so "0", "0.0" and "0.00" are all rejected as a zero price.
        if (BigDecimal.ZERO.compareTo(new BigDecimal(priceView.getText().toString())) == 0) {
            ToastUtil.show(context, R.string.mall_publish_price_positive);
            return false;
        }
        // Freight must be filled in but may be zero.
        if (TextUtils.isEmpty(freightView.getText())) {
            ToastUtil.show(context, R.string.mall_publish_require_freight);
            return false;
        }
        // Discount is optional; when given it must be strictly below the price. For example, price
        // 10 with discount 10 is rejected, and 9.99 passes.
        if (!TextUtils.isEmpty(discountView.getText())) {
            if (new BigDecimal(discountView.getText().toString()).compareTo(new BigDecimal(priceView.getText().toString())) >= 0) {
                ToastUtil.show(context, R.string.mall_publish_discount_too_much);
                return false;
            }
        }
        return true;
    }

    // 提交数据
    private void submit() {
        // category is non-null here because validateInput checked it before submit is called.
        String categoryId = category.getId();
        String price = priceView.getText().toString();
        String fare = freightView.getText().toString();
        String forwardCommission = discountView.getText().toString();
        String productName = titleEdit.getText().toString();
        String productDescTitle = detailTitleEdit.getText().toString();
        String productDescEnd = detailEndEdit.getText().toString();
        String productImg = buildImageUrls();

        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("fare", fare);
        // 如果有折扣，才设置折扣
        if (!TextUtils.isEmpty(forwardCommission)) {
            params.put("forwardCommission", forwardCommission);
        }
        params.put("price", price);
        params.put("productDescEnd", productDescEnd);
        params.put("productDescTitle", productDescTitle);
        params.put("productName", productName);
        params.put("productImg", productImg);
        String url;
        // Edits send the goods id and no specifications, since EditSpecificationActivity has
        // already saved them; a new item carries all its blocks in "attrubutes".
        if (isEditMode()) {
            url = appConfig.getConfig().editGoodsUrl;
            params.put("id", goodsId);
        } else {
            url = appConfig.getConfig().publishGoodsUrl;
            params.put("attrubutes", buildSpecificationAttributes());
        }
        HttpClient.request().url(url)
                .params(params).build().execute(new JsonCallback<String>(String.class) {
            @Override
            public void onResponse(ApiResponse<String> response) {
                LoadingHelper.dismissLoading();
                if (ResponseChecker.checkSuccess(context, response)) {
                    if (isEditMode()) {
                        ToastUtil.show(context, R.string.mall_edit_success);
                    } else {
                        ToastUtil.show(context, R.string.mall_publish_success);
                    }
                    // The screen closes only on success; on failure the form stays as it is so the
                    // user can retry.
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingHelper.dismissLoading();
                ToastUtil.showError(context);
            }
        });
    }

    // 构建图片URL字符串
    private String buildImageUrls() {
        // validateInput lets no local file without an uploaded URL through; one that still got
        // here would be logged and left out.
        List<String> images = new ArrayList<>(localImages.size());
        // Example result: the server URLs a and b plus an uploaded picture c give "a,b,c".
        images.addAll(remoteImages);
        for (String filePath : localImages) {
            String url = uploadedUrls.get(filePath);
            if (TextUtils.isEmpty(url)) {
                ChatHelper.logMissingUrl();
                continue;
            }
            images.add(url);
        }
        return TextUtils.join(",", images);
    }

    // ==============================================================
    // 初始化标题栏
    // ==============================================================
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; nothing is sent.
                finish();
            }
        });
        TextView title = findViewById(R.id.tv_title_center);
        if (isEditMode()) {
            title.setText(getString(R.string.mall_edit_goods));
        } else {
            title.setText(getString(R.string.mall_publish_goods));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // The picker result is handled whatever resultCode says; a missing data Intent
                // shows the album error toast instead.
                if (data != null) {
                    uploadImages(data.getStringArrayListExtra("select_result"));
                    break;
                }
                ToastUtil.show(this, R.string.c_photo_album_failed);
                break;
            case REQUEST_SPECIFICATION:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The returned list replaces the current one entirely, and the row text is
                        // rebuilt from its titles.
                        specifications = SetSpecificationActivity.parseResult(data);
                        specificationsView.setText(TextUtils.join(",", getSpecificationNames()));
                    }
                }
                break;
            case REQUEST_CLASSIFICATION:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The chosen category replaces any earlier one, including one loaded in
                        // edit mode.
                        category = ClassificationActivity.parseResult(data);
                        classifyView.setText(category.getName());
                    }
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Block titles in list order, used as the specifications summary.
     */
    private List<String> getSpecificationNames() {
        List<String> names = new ArrayList<>(specifications.size());
        for (SetSpecificationActivity.SpecificationBlock block : specifications) {
            names.add(block.title);
        }
        return names;
    }

    // 构建规格属性文本
    private String buildSpecificationAttributes() {
        List<String> attributes = new ArrayList<>(specifications.size());
        for (SetSpecificationActivity.SpecificationBlock block : specifications) {
            // Blocks are joined by semicolons and values by commas: Color with Red and Blue plus
            // Size with S gives "Color:Red,Blue;Size:S".
            attributes.add(block.title + ":" + TextUtils.join(",", getSpecificationContents(block)));
        }
        return TextUtils.join(";", attributes);
    }

    private List<String> getSpecificationContents(SetSpecificationActivity.SpecificationBlock block) {
        // Values keep their order, so the attribute text lists them as they appear in the block.
        List<String> contents = new ArrayList<>(block.values.size());
        for (SetSpecificationActivity.SpecificationValue value : block.values) {
            contents.add(value.value);
        }
        return contents;
    }

    // 上传图片
    private void uploadImages(List<String> images) {
        // The picker returns the full selection, so localImages is replaced rather than added to,
        // and the list is shown before uploading.
        localImages.clear();
        localImages.addAll(images);
        refreshImageList();
        // 移除已上传的图片
        for (Iterator<String> iterator = images.iterator(); iterator.hasNext(); ) {
            String filePath = iterator.next();
            String url = uploadedUrls.get(filePath);
            if (!TextUtils.isEmpty(url)) {
                iterator.remove();
            }
        }
        // When every picked file was uploaded earlier, no request or loading dialog is needed.
        if (images.isEmpty()) {
            return;
        }
        LoadingHelper.showLoading(context);
        ImageUploader.upload(context, images, new ImageUploader.UploadCallback() {
            @Override
            public void onFailure() {
                // Only the dialog is closed and a toast shown; the files stay in localImages with
                // no URL stored for them.
                LoadingHelper.dismissLoading();
                ToastUtil.showToast(context, getString(R.string.upload_failed));
            }

            @Override
            public void onSuccess(List<String> urls) {
                LoadingHelper.dismissLoading();
                // URLs are paired with files by index, so urls.get(0) belongs to the first file
                // still in images, which is p2 in the example above.
                for (int i = 0; i < images.size(); i++) {
                    String filePath = images.get(i);
                    String url = urls.get(i);
                    uploadedUrls.put(filePath, url);
                }
            }
        });
    }
}
