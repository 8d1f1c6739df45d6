/*
 * Settings screen that shows three persisted on/off preferences, lets the user flip each one, and
 * offers feedback, update-check, store-rating and sharing entry points. initData renders each
 * preference's row from the value read through StorageManager. Each onClickSetting handler reads
 * the stored value, writes its negation, re-renders that row from storage and logs an analytics
 * event carrying the new state. The share button lazily builds one dialog whose four buttons route
 * through onClick to doShare, which sends a fixed image and web link to the chosen platform.
 */
package com.zenrelin.ocamera.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.router.Router;

import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.util.UpdateVersionUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.setting_1_text)
    TextView setting_1_text;
    @BindView(R.id.setting_2_text)
    TextView setting_2_text;
    @BindView(R.id.setting_3_text)
    TextView setting_3_text;
    @BindView(R.id.setting_1_image)
    ImageButton setting_1_image;
    @BindView(R.id.setting_2_image)
    ImageButton setting_2_image;
    @BindView(R.id.setting_3_image)
    ImageButton setting_3_image;
    @BindView(R.id.tv_title_text)
    TextView titleTextView;
    @BindView(R.id.version_info)
    TextView version_info;
    /**
     * Created on the first share tap and reused afterwards. Later taps only toggle its visibility.
     */
    private Dialog dialog;

    /**
     * The IS_JI_PAI_JI_CUN key defaults to true when it was never stored, so a fresh install shows
     * this row as on.
     */
    private void setJipaijicun() {
        boolean isJipaijicun = StorageManager.getBoolean(getApplicationContext(), "IS_JI_PAI_JI_CUN", true);

        if (isJipaijicun) {
            setting_1_text.setText("即拍即存:已开启");
            setting_1_image.setBackgroundResource(R.drawable.icon_ji_pai_ji_cun_focus);
        } else {
            setting_1_text.setText("即拍即存:已关闭");
            setting_1_image.setBackgroundResource(R.drawable.icon_ji_pai_ji_cun_default);
        }
    }

    private void setStartCamera() {
        // Unlike the first preference, no explicit default is passed here, so the unset state is
        // whatever the single-argument overload returns.
        boolean isStartCamera = StorageManager.getBoolean(getApplicationContext(), "IS_START_CAMERA");

        if (isStartCamera) {
            setting_2_text.setText("相机优先:已开启");
            setting_2_image.setBackgroundResource(R.drawable.icon_start_camera_focus);
        } else {
            setting_2_text.setText("相机优先:已关闭");
            setting_2_image.setBackgroundResource(R.drawable.icon_start_camera_default);
        }
    }

    private void setSaveOriginImage() {
        boolean isSaveOriginImage = StorageManager.getBoolean(getApplicationContext(), "IS_SAVE_ORIGIN_IMAGE");

        if (isSaveOriginImage) {
            setting_3_text.setText("保存原图:已开启");
            setting_3_image.setBackgroundResource(R.drawable.icon_save_origin_image_focus);
        } else {
            setting_3_text.setText("保存原图:已关闭");
            setting_3_image.setBackgroundResource(R.drawable.icon_save_origin_image_default);
        }
    }

    public void onClickSetting1(View v) {
        // The default of true must match the one in setJipaijicun, or the first tap would flip a
        // different value from the one displayed. Example: an unset key reads true, false is
        // stored, and the row then shows the closed state.
        boolean currentState = !StorageManager.getBoolean(getApplicationContext(), "IS_JI_PAI_JI_CUN", true);
        StorageManager.putBoolean(getApplicationContext(), "IS_JI_PAI_JI_CUN", currentState);
        // The row is re-rendered by reading storage back rather than from currentState, so label
        // and stored value come from one source.
        setJipaijicun();
        // Analytics receives the new state, not the previous one.
        if (currentState) {
            EventHelper.onEvent(this, "auto_save", "开");
        } else {
            EventHelper.onEvent(this, "auto_save", "关");
        }
    }

    public void onClickSetting2(View v) {
        // Same read-negate-write toggle as onClickSetting1, but without an explicit default.
        boolean currentState = !StorageManager.getBoolean(getApplicationContext(), "IS_START_CAMERA");
        StorageManager.putBoolean(getApplicationContext(), "IS_START_CAMERA", currentState);
        setStartCamera();
        if (currentState) {
            EventHelper.onEvent(this, "first_camera", "开");
        } else {
            EventHelper.onEvent(this, "first_camera", "关");
        }
    }

    public void onClickSetting3(View v) {
        boolean currentState = !StorageManager.getBoolean(getApplicationContext(), "IS_SAVE_ORIGIN_IMAGE");
        StorageManager.putBoolean(getApplicationContext(), "IS_SAVE_ORIGIN_IMAGE", currentState);
        setSaveOriginImage();
        if (currentState) {
            EventHelper.onEvent(this, "original_save", "开");
        } else {
            EventHelper.onEvent(this, "original_save", "关");
        }
    }

    public void onClickFeedback(View v) {
        Router.newIntent(this)
                .to(FeedbackActivity.class)
                .launch();
        EventHelper.onEvent(this, "settings_btn", "意见反馈");
    }

    public void onClickCheckupdate(View v) {
        UpdateVersionUtil.checkVersionUpdate(SettingsActivity.this, true);
    }

    public void onClickMarket(View v) {
        EventHelper.onEvent(this, "settings_btn", "觉得不错就给我们鼓励");
        try {
            // Opens this app's listing through the market URI scheme. If no installed activity
            // handles it, startActivity throws and the catch shows a toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            CommonUtil.showToast("未检测到应用市场");
        }
    }

    public void onClickShare(View v) {
        // Once built, the dialog is reused. A tap while it is showing hides it, any other tap
        // shows it again, and no second dialog is inflated.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog.show();
            }
            return;
        }
        dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_alert_share, null);
        LinearLayout share_layout = (LinearLayout) layout.findViewById(R.id.share_layout);
        // Fixes the share panel width at 270 dp, converted to pixels for this screen's density.
        share_layout.getLayoutParams().width = CommonUtil.dip2px(this, 270);
        // The activity itself listens for all four share buttons, and onClick tells them apart by
        // view id.
        layout.findViewById(R.id.btnShareWechat).setOnClickListener(this);
        layout.findViewById(R.id.btnShareMoments).setOnClickListener(this);
        layout.findViewById(R.id.btnShareWeibo).setOnClickListener(this);
        layout.findViewById(R.id.btnShareQQ).setOnClickListener(this);
        dialog.setContentView(layout);
        // Dialog.create exists only from API 21. On older devices show alone creates the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }
        dialog.show();
    }

    private void doShare(SHARE_MEDIA platform) {
        // The share thumbnail is decoded from a bundled drawable on every share, so nothing is
        // cached between calls.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        ShareAction shareAction = new ShareAction(this);
        shareAction
                .setPlatform(platform)
                .withExtra(new UMImage(this, bitmap));
        // The web media carries the link, fixed title and description that the target platform
        // displays.
        UMWeb web = new UMWeb("https://app.example/download.html");
        web.setTitle("第一款极简美学相机，LESS IS MORE");
        web.setDescription("拍摄人物、青山绿水、美食的构图能力增强神器！极简构图，张张大片～");
        shareAction.withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareWechat:
                // Each branch dismisses the dialog first, so it closes even when the share is
                // skipped.
                dialog.dismiss();
                // The WEIXIN and WEIXIN_CIRCLE shares and their events run only when
                // checkIsInstall returns true. The SINA branch has no such check.
                if (checkIsInstall(SHARE_MEDIA.WEIXIN)){
                    doShare(SHARE_MEDIA.WEIXIN);
                    EventHelper.onEvent(this, "settings_share_btn", "微信");
                }
                break;
            case R.id.btnShareMoments:
                dialog.dismiss();
                if (checkIsInstall(SHARE_MEDIA.WEIXIN_CIRCLE)){
                    doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    EventHelper.onEvent(this, "settings_share_btn", "朋友圈");
                }
                break;
            case R.id.btnShareWeibo:
                dialog.dismiss();
                doShare(SHARE_MEDIA.SINA);
                EventHelper.onEvent(this, "settings_share_btn", "微博");
                break;
            case R.id.btnShareQQ:
                dialog.dismiss();
                UMShareAPI umShareAPI = UMShareAPI.get(SettingsActivity.this);
                boolean isQzoneInstall = umShareAPI.isInstall(SettingsActivity.this, SHARE_MEDIA.QZONE);
                boolean isQQInstall = umShareAPI.isInstall(SettingsActivity.this, SHARE_MEDIA.QQ);
                // Either the QZONE or the QQ client being installed is enough, and the share
                // always targets QZONE. With neither installed, only a toast is shown and no event
                // is logged.
                if (isQzoneInstall || isQQInstall) {
                    doShare(SHARE_MEDIA.QZONE);
                    EventHelper.onEvent(this, "settings_share_btn", "QQ空间");
                } else CommonUtil.showToast("请先安装QQ");
                break;
        }
    }

    @OnClick({ R.id.btn_back})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

    @Override
    public Object newP() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Bolds the title in code rather than through the layout.
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setJipaijicun();
        setStartCamera();
        setSaveOriginImage();
        // The version label is built at runtime from the installed package's version name.
        version_info.setText("版本" + Kits.Package.getVersionName(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onHomePressed() {
        super.onHomePressed();
        // Logs the exit event after the base class has handled the home press.
        EventHelper.onEvent(this,"exit","设置");
    }
}
