/*
 * Lets a user apply for a shop or, in edit mode, change an existing one. The screen is prefilled
 * from a JSON-encoded OrderDetail passed in the intent, then collects an avatar (camera or album,
 * cropped and uploaded), a name, an announcement returned by the notice screen and a reward share
 * strategy, and posts them to the apply or update URL. For a new shop the submit button first asks
 * the server whether a business license is needed; if so, the license picker runs and the image is
 * JPEG-compressed and base64-encoded, and the next press sends it. pictureType, set when a picker
 * dialog opens, tells onActivityResult whether an image becomes the avatar or the license, while
 * photoUri carries the camera or crop output file into that handler. A successful application
 * marks BuyerState as under review, and a successful edit returns RESULT_OK.
 */
package com.altarel.im.mall.business.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.altarel.http.HttpClient;
import com.altarel.http.callback.JsonCallback;
import com.altarel.http.result.ApiResponse;
import com.altarel.http.result.ResponseChecker;
import com.altarel.im.R;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.LoadingHelper;
import com.altarel.im.chat.helper.ShopHelper;
import com.altarel.im.chat.ui.base.BaseActivity;
import com.altarel.im.chat.ui.tool.ButtonStyler;
import com.altarel.im.chat.util.ImageUploader;
import com.altarel.im.chat.util.PictureUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.view.RewardShareDialog;
import com.altarel.im.chat.view.SwitchButton;
import com.altarel.im.mall.bean.OrderDetail;
import com.altarel.im.mall.buyer.BuyerState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

import okio.ByteString;

/**
 * description：申请开店界面
 */
public class ApplyShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult reads the "notice" extra from a successful result with this code and uses
     * it as the announcement.
     */
    public static final int NOTICE_REQUEST_CODE = 4;
    //标识图片类型--头像或者执照
    enum PictureType {
        AVATAR,
        LICENSE
    }
    //请求码
    private static final int CAMERA_REQUEST_CODE = 1;// 调用照相机返回码
    private static final int ALBUM_REQUEST_CODE = 2;// 调用相册返回码
    private static final int CROP_REQUEST_CODE = 3;// 调用剪切返回码

    //头像
    private ImageView avatarImg;
    //店铺名称
    private EditText nameEdit;
    //扫一扫欢迎语
    private TextView scanDescText;
    //下一步
    private Button nextStepBtn;

    //流程
    private Uri photoUri;
    private boolean editMode;
    private OrderDetail shopInfo;
    /**
     * Image URL returned by ImageUploader after an avatar crop; a new application is refused while
     * it is empty, and an edit sends it only once it is set.
     */
    private String shopImg;
    /**
     * Base64 text of the compressed license JPEG, padded to a length that is a multiple of 4; only
     * submitNewShop sends it.
     */
    private String businessLicense;
    private String announcement;
    /**
     * Set to true only when encodeLicense finishes, which lets the submit button skip the license
     * check. It is cleared when encoding fails or the server answers 200105.
     */
    private boolean hasLicense;

    /**
     * Set by the avatar or license dialog before the camera or album opens; onActivityResult
     * branches on it, so it must be set first.
     */
    private PictureType pictureType;

    //奖励分享
    private RelativeLayout rewardShareLayout;
    //奖励分享策略
    private TextView rewardShareText;
    //转发生成邀请码简介
    private TextView transferIntroText;
    //邀请进群必填布局
    private RelativeLayout invitedMustInputLayout;
    //邀请进群必填开关
    private SwitchButton invitedMustInputSwitch;
    //邀请进群简介
    private TextView invitedIntroText;
    //奖励分享策略：1-转发生成邀请码，2-注册邀请，0-无
    private int rewardStrategy;
    //是否需要填写注册邀请码：0-否；1-是
    private int needInviteCode;

    /**
     * 申请开店
     */
    public static void start(Activity activity, boolean isEditMode, String shopStr) {

        Intent intent = new Intent(activity, ApplyShopActivity.class);
        intent.putExtra("isEdit", isEditMode);
        intent.putExtra("shopStr", shopStr);
        // The request code is CAMERA_REQUEST_CODE (1), which is also the value MyShop checks as
        // REQUEST_EDIT_SHOP to reload after a successful edit.
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mall_apply_shop_activity);

        editMode = getIntent().getBooleanExtra("isEdit", false);
        // In apply mode no shop JSON is passed, so shopInfo can be null here; initRewardViews
        // later replaces a null with an empty OrderDetail.
        shopInfo = JSON.parseObject(getIntent().getStringExtra("shopStr"), OrderDetail.class);
        // Edit mode needs the shop object, because updateShop takes the shop id from its
        // getCreateTime value.
        if (editMode && shopInfo == null) {
            ToastUtil.showToast(context, getString(R.string.simple_data_error));
            finish();
            return;
        }

        initTitleBar();
        // bindViews must run before initRewardViews. The latter swaps a null shopInfo for an empty
        // OrderDetail, so in the other order bindViews would prefill the views from that empty
        // object.
        bindViews();
        initRewardViews();
        bindClickListeners();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();

        findViewById(R.id.iv_title_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(editMode ? R.string.mall_edit_my_shop : R.string.mall_apply_shop));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void bindViews() {
        avatarImg = findViewById(R.id.avatar_img);
        nameEdit = findViewById(R.id.name_edit);
        scanDescText = findViewById(R.id.tv_scan_desc);
        nextStepBtn = findViewById(R.id.next_step_btn);
        ButtonStyler.apply(this, nextStepBtn);
        nextStepBtn.setText(getString(editMode ? R.string.sure_modify : R.string.mall_apply_shop));
        if (shopInfo != null) {
            // Only the views are filled here. shopImg and announcement stay null, so updateShop
            // leaves them out unless the user picks a new avatar or a new notice.
            ImageLoader.loadImage(context, shopInfo.getGoodsName(), avatarImg);
            nameEdit.setText(shopInfo.getGoodsImage());
            scanDescText.setText(shopInfo.getReceiverAddress());
        }
        // A shopStatus of 0 is the state set after a successful application, so the submit
        // button stays disabled while the shop is under review.
        if (BuyerState.shopStatus == 0) {
            showUnderReview();
        }
    }

    /**
     * 初始化奖励分享
     */
    private void initRewardViews() {
        rewardShareLayout = findViewById(R.id.rlRewardShare);
        rewardShareText = findViewById(R.id.tvRewardShare);
        transferIntroText = findViewById(R.id.tvRewardShareTransferIntroduction);
        invitedMustInputLayout = findViewById(R.id.rlRewardShareInvitedMustInput);
        invitedMustInputSwitch = findViewById(R.id.sbRewardShareInvitedMustInput);
        invitedIntroText = findViewById(R.id.tvRewardShareInvitedIntroduction);
        if (shopInfo == null) {
            shopInfo = new OrderDetail();
        }
        // The loaded getStatus and getQuantity values seed the strategy and the invite switch. For
        // a new application both come from the empty OrderDetail.
        rewardStrategy = shopInfo.getStatus();
        needInviteCode = shopInfo.getQuantity();
        // The title image shows under the same condition onRewardShareClick uses to open the
        // picker: the stored strategy is 0.
        findViewById(R.id.ivRewardShareTitle).setVisibility(shopInfo.getStatus() == 0 ? View.VISIBLE : View.GONE);
        updateRewardUi();
        //绑定事件
        rewardShareLayout.setOnClickListener(this::onRewardShareClick);
        invitedMustInputSwitch.setOnCheckedChangeListener(this::onInviteSwitchChanged);
    }

    /**
     * 点击奖励分享
     */
    private void onRewardShareClick(View view) {
        // This tests the loaded shop's strategy, not the rewardStrategy field. A shop that already
        // has a strategy gets only an explanation toast, while a new application can reopen the
        // picker after choosing.
        if (shopInfo.getStatus() != 0) {
            ToastUtil.showToast(context, getString(R.string.mall_store_reward_share_introduction));
            return;
        }
        // The dialog hands the chosen strategy to setRewardStrategy, which stores it and refreshes
        // the reward views.
        new RewardShareDialog(context, this::setRewardStrategy).show();
    }

    /**
     * 设置奖励分享
     *
     * @param strategy 奖励分享策略
     */
    private void setRewardStrategy(int strategy) {
        rewardStrategy = strategy;
        updateRewardUi();
    }

    /**
     * 邀请进群
     */
    private void onInviteSwitchChanged(SwitchButton buttonView, boolean isChecked) {
        // The value is kept whatever the strategy, but both submit methods send it only when
        // rewardStrategy is 2.
        if (isChecked) {
            needInviteCode = 1;
        } else {
            needInviteCode = 0;
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_notice).setOnClickListener(this);
        findViewById(R.id.next_step_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_avatar:
                showAvatarPicker();
                break;
            case R.id.rl_notice:
                // The current announcement text is passed along, so the notice screen starts from
                // what is shown.
                ShopNoticeActivity.start(ApplyShopActivity.this, scanDescText.getText().toString());
                break;
            case R.id.next_step_btn:
                // Only a new application goes through the license step: with a license already
                // encoded it submits at once, otherwise it asks the server first. An edit never
                // sends a license.
                if (!editMode) {
                    if (hasLicense) {
                        submitNewShop();
                    } else {
                        checkLicenseStatus();
                    }
                } else {
                    updateShop();
                }
                break;
        }
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {
        // A fresh output URI is created for each photo and kept in photoUri, because the camera
        // result carries no path of its own.
        photoUri = PictureUtil.createImageUri(this, 1);
        PictureUtil.takePhoto(this, photoUri, CAMERA_REQUEST_CODE);
    }

    /**
     * 本地相册选择图片
     */
    private void pickFromAlbum() {

        PictureUtil.pickFromAlbum(this, ALBUM_REQUEST_CODE);
    }

    /**
     * 正在审核
     */
    private void showUnderReview() {
        nextStepBtn.setEnabled(false);
        nextStepBtn.setText(R.string.mall_tip_shop_under_review);
    }

    /**
     * 根据奖励分享更新ui
     */
    private void updateRewardUi() {
        // Strategy 1 shows the transfer introduction; strategy 2 shows the invite-required switch
        // and its introduction; any other value, including 0, clears the label and hides all
        // three.
        if (rewardStrategy == 1) {
            rewardShareText.setText(getString(R.string.mall_store_reward_share_transfer));
            transferIntroText.setVisibility(View.VISIBLE);
            invitedMustInputLayout.setVisibility(View.GONE);
            invitedIntroText.setVisibility(View.GONE);
        } else if (rewardStrategy == 2) {
            rewardShareText.setText(getString(R.string.mall_store_reward_share_invited));
            transferIntroText.setVisibility(View.GONE);
            invitedMustInputLayout.setVisibility(View.VISIBLE);
            invitedIntroText.setVisibility(View.VISIBLE);
        } else {
            rewardShareText.setText("");
            transferIntroText.setVisibility(View.GONE);
            invitedMustInputLayout.setVisibility(View.GONE);
            invitedIntroText.setVisibility(View.GONE);
        }
        // The switch is synced even while hidden, so it matches needInviteCode when strategy 2 is
        // chosen later.
        invitedMustInputSwitch.setChecked(needInviteCode == 1);
    }

    /**
     * 选择点击头像出现的dialog
     */
    private void showAvatarPicker() {

        // The avatar and license dialogs differ only in the type they set and their title. Choice
        // 0 takes a photo and any other choice opens the album.
        pictureType = PictureType.AVATAR;
        String[] items = {getString(R.string.photograph), getString(R.string.album)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.select_avatars))
                .setSingleChoiceItems(items, 0, this::onAvatarChoice)
                .show();
    }

    private void onAvatarChoice(DialogInterface di, int which) {
        if (which == 0) {
            takePhoto();
        } else {
            pickFromAlbum();
        }
        di.dismiss();
    }

    private void showLicensePicker() {

        pictureType = PictureType.LICENSE;
        String[] items = {getString(R.string.photograph), getString(R.string.album)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.mall_select_license))
                .setSingleChoiceItems(items, 0, this::onLicenseChoice)
                .show();
    }

    private void onLicenseChoice(DialogInterface di, int which) {
        if (which == 0) {
            takePhoto();
        } else {
            pickFromAlbum();
        }
        di.dismiss();
    }

    /**
     * 查询是否需要上传营业执照
     */
    private void checkLicenseStatus() {

        // An empty parameter map is sent; the server's answer alone decides the next step.
        LoadingHelper.showLoading(context);
        Map<String, String> params = new HashMap<>();
        HttpClient.request()
                .url(appConfig.getConfig().shopLicenseCheckUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(ApiResponse<String> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Data "1" means a license is required, so the license picker opens
                            // and the user must press submit again once it is encoded. Any other
                            // value submits right away without a license.
                            if (TextUtils.equals(response.getData(), "1")) {
                                showLicensePicker();
                            } else {
                                submitNewShop();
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

    /**
     * 提交申请
     */
    private void submitNewShop() {
        String shopName = nameEdit.getText().toString();
        // The checks run in the order avatar, name, strategy, and the first failure shows its
        // toast and stops before any request. For example, a named shop with strategy 0 is refused
        // with the must-select message.
        if (TextUtils.isEmpty(shopImg)) {
            ToastUtil.showToast(context, getString(R.string.mall_must_have_shop_avatar));
            return;
        }
        if (TextUtils.isEmpty(shopName)) {
            ToastUtil.showToast(context, getString(R.string.mall_must_have_shop_name));
            return;
        }
        //奖励分享策略
        if (rewardStrategy == 0) {
            ToastUtil.showToast(context, getString(R.string.mall_store_reward_share_must_select));
            return;
        }
        LoadingHelper.showLoading(this);
        Map<String, String> params = new HashMap<>();
        params.put("shopImg", shopImg);
        params.put("shopName", shopName);
        // The announcement and license are optional and are added only when non-empty.
        if (!TextUtils.isEmpty(announcement)) {
            params.put("announcement", announcement);
        }
        if (!TextUtils.isEmpty(businessLicense)) {
            params.put("businessLicense", businessLicense);
        }
        //奖励策略
        params.put("rewardStrategy", String.valueOf(rewardStrategy));
        if (rewardStrategy == 2) {
            params.put("needInviteCode", String.valueOf(needInviteCode));
        }

        HttpClient.request()
                .url(appConfig.getConfig().shopApplyUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<OrderDetail>(OrderDetail.class) {
                    @Override
                    public void onResponse(ApiResponse<OrderDetail> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // Marks the application as pending; bindViews checks shopStatus 0
                            // to show the under-review state on later visits.
                            BuyerState.hasShop = true;
                            BuyerState.shopStatus = 0;
                            // The new shop's id is read from getCreateTime of the returned object,
                            // the same getter updateShop uses for the shop id.
                            BuyerState.shopId = response.getData().getCreateTime();
                            showUnderReview();
                        } else if (response.getResultCode() == 200105) {
                            hasLicense = false;
                            ToastUtil.showToast(context, getResources().getString(R.string.mall_license_error));
                        } else if (response.getResultCode() == 222103) {
                            // For 222103, ShopHelper shows a confirmation whose callback calls
                            // submitNewShop again, which re-reads the fields and re-validates.
                            ShopHelper.dismissPending(context);
                            ShopHelper.showConfirm(context, appConfig, this::retry);
                        }
                    }

                    private void retry() {
                        submitNewShop();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * 更新店铺信息
     */
    private void updateShop() {
        // An edit only requires a name; the avatar is optional here, unlike a new application.
        String shopName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(shopName)) {
            ToastUtil.showToast(context, getString(R.string.mall_must_have_shop_name));
            return;
        }
        LoadingHelper.showLoading(this);

        Map<String, String> params = new HashMap<>();
        // The shop id comes from the OrderDetail passed in by start, which onCreate guarantees is
        // non-null in edit mode.
        params.put("shopId", shopInfo.getCreateTime());

        if (!TextUtils.isEmpty(shopImg)) {
            params.put("shopImg", shopImg);
        }
        params.put("shopName", shopName);
        if (!TextUtils.isEmpty(announcement)) {
            params.put("announcement", announcement);
        }
        params.put("rewardStrategy", String.valueOf(rewardStrategy));
        if (rewardStrategy == 2) {
            params.put("needInviteCode", String.valueOf(needInviteCode));
        }

        HttpClient.request()
                .url(appConfig.getConfig().shopUpdateUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ApiResponse<Void> response) {
                        LoadingHelper.dismissLoading();
                        if (ResponseChecker.checkSuccess(context, response)) {
                            // RESULT_OK is what MyShop waits for before it reloads the shop info.
                            setResult(RESULT_OK);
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
     * 营业执照图片压缩并转为 base64
     *
     * @param file
     */
    private void encodeLicense(File file) {

        Objects.requireNonNull(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The whole bitmap is decoded at full size, with no sampling, before it is compressed.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //压缩bitmap到输出流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int quality = 100;
        //循环判断压缩后图片是否超过限制大小
        while (out.toByteArray().length / 1024 > 1500) {
            //重置baos即清空baos
            out.reset();
            //每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            //这里压缩options%，把压缩后的数据存放到baos中
            quality -= 10;
        }
        ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
        try {
            // Exactly the compressed byte count is read back, so the base64 text covers the final
            // JPEG only.
            ByteString bytes = ByteString.read(is, out.toByteArray().length);
            businessLicense = bytes.base64();
            StringBuffer buffer = new StringBuffer(businessLicense);
            if (businessLicense.length() % 4 == 0) {
                businessLicense = buffer.toString();
            } else {
                // Pads with "=" up to the next multiple of 4. For example, a length of 10 gives 4
                // - 10 % 4 = 2, so two characters are added for a length of 12.
                int padding = 4 - businessLicense.length() % 4;
                for (int i = 0; i < padding; i++) {
                    buffer.append("=");
                }
                businessLicense = buffer.toString();
            }
            hasLicense = true;
        } catch (Exception e) {
            // Any failure while encoding clears hasLicense and is rethrown unchecked, so the
            // submit button goes back to the license check.
            hasLicense = false;
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if (photoUri != null) {

                    // A license photo is encoded straight from the camera file without cropping.
                    if (pictureType == PictureType.LICENSE) {
                        encodeLicense(new File(photoUri.getPath()));
                        return;
                    }
                    // The original is kept because photoUri is pointed at a new file, where the
                    // crop writes its result for the CROP_REQUEST_CODE branch to read.
                    Uri originUri = photoUri;
                    photoUri = PictureUtil.createImageUri(this, 1);
                    PictureUtil.crop(this, originUri, photoUri, CROP_REQUEST_CODE, 1, 1, 300, 300);
                } else {
                    ToastUtil.show(this, R.string.c_photo_album_failed);
                }
            }
            return;
        }

        if (requestCode == ALBUM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if (data != null) {

                    if (pictureType == PictureType.LICENSE) {
                        // Album images arrive as an intent, so the file path is read from it;
                        // licenses again skip cropping.
                        encodeLicense(new File(PictureUtil.getPathFromIntent(data)));
                        return;
                    }
                    Uri originUri = Uri.fromFile(new File(PictureUtil.getPathFromIntent(data)));
                    photoUri = PictureUtil.createImageUri(this, 1);
                    PictureUtil.crop(this, originUri, photoUri, CROP_REQUEST_CODE, 1, 1, 300, 300);

                } else {
                    ToastUtil.show(this, R.string.c_photo_album_failed);
                }
            }
            return;
        }

        if (requestCode == CROP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                if (photoUri != null) {
                    File originFile = new File(photoUri.getPath());
                    // An avatar crop is uploaded and only its returned URL is stored in shopImg
                    // and shown. On failure a toast appears and any earlier shopImg is kept.
                    switch (pictureType) {
                        case AVATAR:
                            ImageUploader.upload(context, originFile.getPath(), new ImageUploader.UploadCallback() {
                                @Override
                                public void onFailure() {
                                    ToastUtil.showToast(context, getString(R.string.upload_failed));
                                }

                                @Override
                                public void onSuccess(String imageUrl) {
                                    shopImg = imageUrl;
                                    ImageLoader.loadImage(context, shopImg, avatarImg);
                                }
                            });
                            break;
                        case LICENSE:
                            encodeLicense(originFile);
                            break;
                    }
                } else {
                    ToastUtil.show(this, R.string.c_crop_failed);
                }
            }

            return;
        }

        // Each earlier branch returns, so only the notice result reaches here. Its text becomes
        // the announcement sent with the next submit.
        if (requestCode == NOTICE_REQUEST_CODE && resultCode == RESULT_OK) {
            announcement = data.getStringExtra("notice");
            scanDescText.setText(announcement);
        }
    }

}
