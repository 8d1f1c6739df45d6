/*
 * Shows the image whose path comes in the launching Intent and lets the user send it to one of
 * five social platforms through the UMeng share SDK. initData reads the path, sizes a square
 * preview, starts a shrink animation and wires every share button to one listener. That listener
 * routes each platform to doShare, which builds and fires a ShareAction and then, on Wi-Fi, asks
 * the presenter to upload the same image. Share results reach the SDK through onActivityResult.
 * Cancel returns RESULT_OK to the caller, while back finishes without setting a result.
 */
package com.zenrelin.ocamera.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.present.PImageSharePresent;
import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.NetworkUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareActivity extends BaseActivity<PImageSharePresent> {

    /**
     * Extra key under which startShareActivity stores the picture path and initData reads it back.
     */
    public static final String IMAGE_PATH = "image_path";

    @BindView(R.id.image)
    ImageView imageView;

    private String imagePath;
    /**
     * Rebuilt from imagePath on every doShare call; prepareUploadPic requires it to be non-null
     * before uploading.
     */
    private File currentShareFile;
    /**
     * One listener serves all five share buttons, which initData wires up. The two WeChat cases
     * log and share only when checkIsInstall approves the target platform.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnShareWechat:
                    if(checkIsInstall(SHARE_MEDIA.WEIXIN)) {
                        EventHelper.onEvent(getApplicationContext(),"photo_share","微信");
                        doShare(SHARE_MEDIA.WEIXIN, null);
                    }
                    break;
                case R.id.btnShareMoments:
                    if(checkIsInstall(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        EventHelper.onEvent(getApplicationContext(),"photo_share","朋友圈");
                        doShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
                    }
                    break;
                case R.id.btnShareWeibo:{
                    EventHelper.onEvent(getApplicationContext(),"photo_share","微博");
                    // Weibo is the only case that passes accompanying text, and it has no install
                    // check before sharing.
                    doShare(SHARE_MEDIA.SINA,"Ocamera极简美学相机，徕卡大片质感满分—>https://download.example/app/download.html");
                }
                break;
                case R.id.btnShareQQ:{
                    UMShareAPI mUMShareAPI = UMShareAPI.get(ShareActivity.this);
                    // Shares to QZONE even when only the QQ client is installed; the toast appears
                    // only when neither client is found.
                    if(!mUMShareAPI.isInstall(ShareActivity.this, SHARE_MEDIA.QZONE) && !mUMShareAPI.isInstall(ShareActivity.this, SHARE_MEDIA.QQ)) {
                        CommonUtil.showToast("请先安装QQ");
                    }else {
                        EventHelper.onEvent(getApplicationContext(),"photo_share","QQ空间");
                        doShare(SHARE_MEDIA.QZONE, null);
                    }
                }
                break;
                case R.id.btnShareInstagram: {
                    EventHelper.onEvent(getApplicationContext(),"photo_share","Instagram");
                    doShare(SHARE_MEDIA.INSTAGRAM, null);
                    break;
                }
            }
        }
    };

    /**
     * Uses startActivityForResult so the caller receives RESULT_OK when the user leaves through
     * the cancel button.
     */
    public static void startShareActivity(Activity activity,String picPath,int requestCode){

        Intent intent = new Intent(activity,ShareActivity.class);

        intent.putExtra(IMAGE_PATH,picPath);

        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the UMeng share API, which handles the results of
        // the share flows that doShare started.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    private void doShare(SHARE_MEDIA shareMedia,String text) {

        currentShareFile = new File(imagePath);

        // If the picture no longer exists on disk, nothing is shared, no toast is shown and no
        // upload starts.
        if (currentShareFile == null || !currentShareFile.exists()) {
            return;
        }
        // A reduced bitmap, requested at 200 by 200, is attached with withExtra, while the full
        // file is sent as the media. If decoding fails, the user gets a retry toast instead.
        Bitmap bitmap = BitmapUtil.compressedImage(currentShareFile.getAbsolutePath(),200,200);
        if(bitmap == null){
            CommonUtil.showToast("分享失败，请重试");
            return;
        }
        ShareAction shareAction = new ShareAction(this);

        shareAction.setPlatform(shareMedia);

        shareAction.withExtra(new UMImage(this,bitmap));

        UMImage mediaImage = new UMImage(this,currentShareFile);

        shareAction.withMedia(mediaImage);

        // Every platform except Weibo passes null here, so withText is skipped for them.
        if(!TextUtils.isEmpty(text)){
            shareAction.withText(text);
        }

        shareAction.share();

        // The upload is requested right after share() returns, without waiting for the share's
        // outcome.
        prepareUploadPic();
    }


    /**
     * 预加载上传分享图片
     */
    private void prepareUploadPic() {

        // Uploads only on Wi-Fi; currentShareFile is always set by the time doShare reaches this
        // call.
        if (NetworkUtil.isWifiAvailable(this) && currentShareFile != null) {

            getP().uploadImage(imagePath);

        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        /* 获取分享数据 */

        imagePath = getIntent().getStringExtra(IMAGE_PATH);

        // With no path there is nothing to show, so the activity closes before any view setup.
        if(TextUtils.isEmpty(imagePath)){
            finish();
            return;
        }

        int screenWidth = App.getInstance().screenWidth;

        FrameLayout mContainerLayout = (FrameLayout) findViewById(R.id.containerLayout);

        ViewGroup.LayoutParams mContainerParams = mContainerLayout.getLayoutParams();

        // Makes the preview container square by setting its height to the screen width.
        mContainerParams.height = screenWidth;

        // 显示图片
        Bitmap bitmap = BitmapUtil.decodeBitmap(imagePath);

        imageView.setImageBitmap(bitmap);

        findViewById(R.id.btnShareWechat).setOnClickListener(this.shareClickListener);
        findViewById(R.id.btnShareMoments).setOnClickListener(this.shareClickListener);
        findViewById(R.id.btnShareWeibo).setOnClickListener(this.shareClickListener);
        findViewById(R.id.btnShareQQ).setOnClickListener(this.shareClickListener);
        findViewById(R.id.btnShareInstagram).setOnClickListener(this.shareClickListener);
        ((TextView)findViewById(R.id.btn_cancel)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        // 图片动画
        float target = (screenWidth - 2 * getResources().getDimension(R.dimen.dp_30)) / screenWidth;
        // Shrinks the image about its centre so that a dp_30 margin is left on each side. For
        // example, with a 1080 px screen and 90 px for dp_30, target = (1080 - 180) / 1080 ≈ 0.83.
        // fillAfter keeps that size after the 500 ms run.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,target,1.0f,target, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        imageView.startAnimation(scaleAnimation);

    }

    /**
     * Back just finishes, so the caller sees no RESULT_OK. Cancel sets RESULT_OK first, which lets
     * the caller tell the two exits apart.
     */
    @OnClick({R.id.btn_back, R.id.btn_cancel})
    public void onClickView(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                EventHelper.onEvent(getApplicationContext(),"share_back","图片");
                finish();
                break;
            case R.id.btn_cancel:
                EventHelper.onEvent(getApplicationContext(),"share_back_index","图片");
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public PImageSharePresent newP() {
        return new PImageSharePresent();
    }

    @Override
    public void onHomePressed() {
        // Logs an exit event after the base class has handled the home press.
        super.onHomePressed();
        EventHelper.onEvent(this,"exit","保存");
    }
}
