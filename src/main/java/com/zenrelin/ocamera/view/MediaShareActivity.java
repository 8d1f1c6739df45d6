/*
 * Plays a recorded MP4 in a square preview and shares it to social platforms through the Umeng
 * share SDK. A share button stores the chosen platform in shareMedia, and prepareUploadPic then
 * obtains an upload token. uploadPic sends the video with the Qiniu UploadManager, and the key and
 * size in the response lead doShare to grab a 480x480 thumbnail with FFMpeg off the main thread
 * before share posts it. Once shareUrl is set, later share clicks reuse that thumbnail. A Handler
 * hides the save tip two seconds after start and also closes any progress dialog.
 */
package com.zenrelin.ocamera.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.util.BitmapUtil;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.widget.VideoView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.yixia.camera.FFMpegUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action2;

@Deprecated
public class MediaShareActivity extends BaseActivity implements View.OnClickListener, VideoView.OnPlayStateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private View mRecordPlay;
    private VideoView mVideoView;
    private String createMP4Path;
    /**
     * Set only after a thumbnail has been made, and prepareUploadPic treats a non-empty value as a
     * sign that the upload already happened.
     */
    private String shareUrl;
    private String shareImagePath;
    private String qinniuVideoPath;
    /**
     * Platform picked by the last share click, which share reads when it builds the ShareAction.
     */
    private SHARE_MEDIA shareMedia;
    private View save_tip_layout;

    /**
     * Every message closes the progress dialog. Message 1, sent from initData after 2000 ms, also
     * hides the save tip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            if (msg.what == 1) {
                save_tip_layout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_share;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //保持屏幕高亮，不暗屏
        createMP4Path = getIntent().getStringExtra("createMP4Path");
        initView();
        save_tip_layout = findViewById(R.id.tip_layout);
        save_tip_layout.setVisibility(View.VISIBLE);
        // Shows the save tip now and hides it two seconds later through the handler.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK receives the outcome from the
        // platform app it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        // Both containers get a height equal to the screen width, which gives a square area for
        // the preview.
        findViewById(R.id.top_layout).getLayoutParams().height = App.getInstance().screenWidth;
        findViewById(R.id.containerLayout).getLayoutParams().height = App.getInstance().screenWidth;
        mVideoView = (VideoView) findViewById(R.id.record_preview);
        mVideoView.setVideoPath(createMP4Path);
        mRecordPlay = findViewById(R.id.record_play);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnCompletionListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btnShareWechat).setOnClickListener(this);
        findViewById(R.id.btnShareMoments).setOnClickListener(this);
        findViewById(R.id.btnShareWeibo).setOnClickListener(this);
        findViewById(R.id.btnShareQQ).setOnClickListener(this);
        findViewById(R.id.btnShareInstagram).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the video is ready, unless the screen is closing. Looping is
        // turned off, so onCompletion fires at the end and shows the play button.
        if (!isFinishing()) {
            mVideoView.start();
            mVideoView.setLooping(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            mRecordPlay.setVisibility(View.VISIBLE);
        }
    }

    private void doShare(String key, int width, int height) {
        // onPreExecute and onPostExecute run on the main thread around the background capture, so
        // the progress dialog covers the whole capture.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                shareImagePath = FileUtil.getPicFile().getAbsolutePath();
                // Writes a 480x480 frame into a new picture file, and shareImagePath keeps that
                // path for later shares.
                FFMpegUtils.captureThumbnails(createMP4Path, shareImagePath, "480x480");
                return shareImagePath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                closeProgressDialog();
                // For example, key "clip" with width 720 and height 1280 gives
                // "clip&w=720&h=1280".
                shareUrl = key + "&w=" + width + "&h=" + height;
                share(s);
            }
        }.execute();
    }

    public void share(String imagePath) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(shareMedia);
        // A missing or undecodable thumbnail falls back to the bundled share_logo image, so the
        // share still carries a picture.
        File file = new File(imagePath);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapUtil.compressedImage(imagePath, 200, 200);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        }
        shareAction.withMedia(new UMImage(this, bitmap));
        shareAction.withText("最特别的短视频，有趣、带范、上瘾");
        shareAction.share();
    }

    /**
     * 准备上传图片文件
     */
    private void prepareUploadPic() {
        // Once doShare has set shareUrl, the thumbnail is shared again. Before that, the video is
        // uploaded first.
        if (!TextUtils.isEmpty(shareUrl)) {
            share(shareImagePath);
        } else if (!TextUtils.isEmpty(createMP4Path)) {
            // uploadPic then shares; an error closes the progress dialog.
            requestUploadToken(new Action2<String, String>() {
                @Override
                public void call(String token, String key) {
                    uploadPic(token, key);
                }
            });
        }
    }

    /**
     * 上传视频文件
     *
     * @param token 上传凭证
     * @param key   文件名
     */
    private void uploadPic(String token, String key) {
        File videoFile = new File(createMP4Path);
        UploadManager uploadManager = Api.getUploadManager();
        uploadManager.put(videoFile, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.log("uploadPic complete: " + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    String mediaKey = data.getString("key");
                    int width = data.getInt("width");
                    int height = data.getInt("height");
                    qinniuVideoPath = data.getString("url");
                    // The key loses its last four characters, so "clip.mp4" (8 chars) becomes
                    // "clip".
                    doShare(mediaKey.substring(0, mediaKey.length() - 4), width, height);
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    CommonUtil.showToast("分享失败");
                }
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The thumbnail file is only marked for deletion when the VM exits, not removed now.
        if (!TextUtils.isEmpty(shareImagePath)) {
            new File(shareImagePath).deleteOnExit();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // btn_back finishes directly, so the thumbnail handling in onBackPressed runs only for the
        // system back and btn_cancel paths.
        if (i == R.id.btn_back) {
            MobclickAgent.onEvent(getApplicationContext(), "share_back", "视频");
            finish();
        } else if (i == R.id.record_preview) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        } else if (i == R.id.btn_cancel) {
            MobclickAgent.onEvent(getApplicationContext(), "share_back_index", "视频");
            onBackPressed();
        } else if (i == R.id.btnShareWechat) {
            // WeChat, Moments and QZone go on only when checkIsInstall returns true, while Weibo
            // and Instagram go straight to prepareUploadPic.
            if (checkIsInstall(SHARE_MEDIA.WEIXIN)) {
                MobclickAgent.onEvent(getApplicationContext(), "video_share", "微信");
                shareMedia = SHARE_MEDIA.WEIXIN;
                prepareUploadPic();
            }
        } else if (i == R.id.btnShareMoments) {
            if (checkIsInstall(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                MobclickAgent.onEvent(getApplicationContext(), "video_share", "朋友圈");
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                prepareUploadPic();
            }
        } else if (i == R.id.btnShareWeibo) {
            MobclickAgent.onEvent(getApplicationContext(), "video_share", "微博");
            shareMedia = SHARE_MEDIA.SINA;
            prepareUploadPic();
        } else if (i == R.id.btnShareQQ) {
            if (checkIsInstall(SHARE_MEDIA.QZONE)) {
                MobclickAgent.onEvent(getApplicationContext(), "video_share", "QQ空间");
                shareMedia = SHARE_MEDIA.QZONE;
                prepareUploadPic();
            }
        } else if (i == R.id.btnShareInstagram) {
            MobclickAgent.onEvent(getApplicationContext(), "video_share", "Instagram");
            shareMedia = SHARE_MEDIA.INSTAGRAM;
            prepareUploadPic();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        // Keeps the play overlay visible exactly while the video is not playing.
        if (isPlaying) {
            mRecordPlay.setVisibility(View.GONE);
        } else {
            mRecordPlay.setVisibility(View.VISIBLE);
        }
    }
}
