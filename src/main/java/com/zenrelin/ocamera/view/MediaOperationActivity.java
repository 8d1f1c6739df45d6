/*
 * Lets the user preview a recorded clip, pick a white or black frame and a 1:1 or 16:9 layout,
 * then burn the matching frame image into the video with FFmpeg and either open VideoShareActivity
 * with the result or share it to a social platform. initData restores the recording from the JSON
 * file named by the "obj" extra, and initView wires the views and loads the original clip into the
 * preview. The ratio toggle runs startCropVideo, which builds a padded 16:9 copy once and keeps
 * its path. Save and share run startEncoding, which writes the watermarked MP4 to createMP4Path on
 * a background thread. Sharing uploads that MP4, captures a thumbnail in doShare and hands it to
 * share, while clearData deletes the MP4 and thumbnail and clears shareUrl when the ratio changes
 * or the share panel closes.
 */
package com.zenrelin.ocamera.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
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
import com.zenrelin.ocamera.util.IsUtils;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.util.ResourceUtils;
import com.zenrelin.ocamera.util.SdcardManager;
import com.zenrelin.ocamera.util.StorageManager;
import com.zenrelin.ocamera.widget.VideoView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.UtilityAdapter;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.model.MediaThemeObject;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.Log;
import com.yixia.camera.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action2;

/**
 * 录制的视频编辑操作的主页面
 */
@Deprecated
public class MediaOperationActivity extends BaseActivity implements View.OnClickListener, VideoView.OnPlayStateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    //黑白切换的状态
    private final static int bg_type_black = 0x0002;
    private static int bg_type_white = 0x0001;
    /**
     * Current frame colour, either bg_type_white or bg_type_black; the btnWhiteBlack click flips
     * it, and setCoverImageByRatio, videoTranscoding and the btn_save analytics read it to pick
     * the preview cover, the watermark asset and the event label.
     */
    private int bg_type = bg_type_white;

    //比例1:1
    private final static int ratio_type_1_1 = 0x0001;
    //比例16：9
    private final static int ratio_type_16_9 = 0x0002;
    //当前比例
    private int ratio_type = ratio_type_1_1;

    //VideoView 音乐播放器
    private MediaPlayer mAudioPlayer;
    //视频素材
    private MediaObject mMediaObject;
    //缓存文件夹
    private File mThemeCacheDir;
    //bg
    private ImageView cover_image;

    //原始video
    private String originVideoPath;
    //16：9的video
    private String originVideoPath_16_9;
    //生成动态水印
    private String createMP4Path;

    //顶部导航
    private LinearLayout operationLayout;
    //分享
    private LinearLayout shareLayout;
    //视频预览
    private VideoView mVideoView;

    //点击暂停
    private View mRecordPlay;
    //容器
    private FrameLayout containerLayout;

    //标签/字体的fly up
    private View tipLayout;
    private TextView tipText;
    //是否需要重新开始视频播放
    private boolean mNeedResume, mNeedResumeThemeAudio;
    //宽度
    private int mWindowWidth;

    /**
     * Set in doShare to the uploaded key without its extension plus the size, e.g. key "abc.mp4"
     * at 480x270 gives "abc&w=480&h=270"; prepareUploadPic treats a non-empty value as already
     * uploaded and shares again at once, and clearData resets it to null.
     */
    private String shareUrl;

    /**
     * Platform chosen by the last share button pressed; share reads it to set the target and to
     * decide whether the MP4 itself or a thumbnail image is sent.
     */
    private SHARE_MEDIA shareMedia;
    private String shareImagePath;

    //按钮
    private TextView btnSave;
    private TextView btnShare;
    private ImageButton btnWhiteBlack;
    private ImageButton btnRatio;
    //蒙层
    private ImageView guideImage;
    /**
     * Guide overlay step: 1 shows the first image, the first tap switches to guide2 and sets 2,
     * and the next tap hides the overlay and stores that the guide was seen.
     */
    private int guideIndex = 1;

    //当前主题
    private String mCurrentTheme = null;


    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_operation_media;
    }

    /**
     * Restores the media object before anything else and returns before initView when that fails,
     * because initView reads mMediaObject for the video path; the keep-screen-on flag holds for
     * the activity's whole life.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaObject = restoneMediaObject(getIntent().getStringExtra("obj"));
        if (mMediaObject == null) {
            Toast.makeText(this, "拍摄信息读取失败！请检查SD卡，稍后重试！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The screen width becomes the side of the square top area and the base of every container
        // size worked out in setContainerLayoutParams.
        mWindowWidth = App.getInstance().screenWidth;
        initView();
    }

    /**
     * Forwards activity results to the UMeng share API so a platform's login or share screen can
     * report back to the ShareAction started in share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds and wires the views, then picks the theme cache folder and loads the original
     * recording; setContainerLayoutParams has to run last, since it needs mVideoView,
     * containerLayout and originVideoPath to be set.
     */
    private void initView() {
        //引导
        guideImage = (ImageView) findViewById(R.id.guideImage);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideIndex == 1) {
                    guideImage.setVisibility(View.VISIBLE);
                    guideImage.setImageResource(R.drawable.guide2);
                    guideIndex = 2;
                } else {
                    guideImage.setVisibility(View.GONE);
                    //显示过引导
                    StorageManager.putBoolean(MediaOperationActivity.this.getApplicationContext(), "IS_SHOW_GUIDE", false);
                }
            }
        });

        //保存按钮
        TextView saveText = (TextView) findViewById(R.id.save);
        saveText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        //上部比例
        View top_layout = findViewById(R.id.top_layout);
        // Makes the top area square, as tall as the screen is wide.
        top_layout.getLayoutParams().height = mWindowWidth;

        containerLayout = (FrameLayout) findViewById(R.id.containerLayout);
        cover_image = (ImageView) findViewById(R.id.cover_image);

        mVideoView = (VideoView) findViewById(R.id.record_preview);
        mRecordPlay = findViewById(R.id.record_play);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnCompletionListener(this);

        operationLayout = (LinearLayout) findViewById(R.id.operation_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);

        operationLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);

        //取消分享
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnSave = (TextView) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnShare = (TextView) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        //黑白按钮
        btnWhiteBlack = (ImageButton) findViewById(R.id.btnWhiteBlack);
        setWhiteAndBlackButton(btnWhiteBlack, bg_type);
        btnWhiteBlack.setOnClickListener(this);
        btnWhiteBlack.setBackgroundResource(R.drawable.btn_white_selector);

        //1:1-16:9
        btnRatio = (ImageButton) findViewById(R.id.btnRatio);
        btnRatio.setOnClickListener(this);
        btnRatio.setBackgroundResource(R.drawable.btn_16_9_selector);

        //新保存按钮
        findViewById(R.id.save).setOnClickListener(this);

        //分享
        findViewById(R.id.btnShareWechat).setOnClickListener(this);
        findViewById(R.id.btnShareMoments).setOnClickListener(this);
        findViewById(R.id.btnShareWeibo).setOnClickListener(this);
        findViewById(R.id.btnShareQQ).setOnClickListener(this);
        findViewById(R.id.btnShareInstagram).setOnClickListener(this);

        //一秒后启用按钮
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Enables share and save one second after setup, whatever state the layout gave
                // them.
                btnShare.setEnabled(true);
                btnSave.setEnabled(true);
            }
        }, 1000);
        // SD卡判断
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && SdcardManager.isSDCardUsable()) {
            // The external cache is used only when storage is mounted and SdcardManager reports it
            // usable; otherwise the internal cache holds the Theme folder for watermark and theme
            // assets.
            mThemeCacheDir = new File(getExternalCacheDir(), "Theme");
        } else {
            mThemeCacheDir = new File(getCacheDir(), "Theme");
        }

        // The 1:1 preview plays the recording's temp output as it is; the 16:9 source is built
        // later by startCropVideo.
        originVideoPath = mMediaObject.getOutputTempVideoPath();
        setContainerLayoutParams();

        initTipLayout();
    }

    /**
     * Shows the icon and text label for the given colour type; any value other than bg_type_white
     * shows the black state.
     */
    public void setWhiteAndBlackButton(ImageButton btn, int type) {
        TextView textView = (TextView) findViewById(R.id.text_font_color);
        if (type == bg_type_white) {
            btn.setImageResource(R.drawable.btn_white_selector);
            textView.setText("白");
        } else {
            btn.setImageResource(R.drawable.btn_black_selector);
            textView.setText("黑");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses the preview and any theme audio, noting in mNeedResume and mNeedResumeThemeAudio
     * which of them was playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mNeedResume = true;
        }
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            mNeedResumeThemeAudio = true;
            mAudioPlayer.pause();
        }
    }

    /**
     * Each setVideoPath call prepares the view again, so every ratio switch restarts playback from
     * this callback; nothing starts once the activity is finishing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!isFinishing()) {
            mVideoView.start();
            mVideoView.setLooping(false);
        }
    }

    /**
     * Shows the play overlay when the clip ends, since onPrepared turns looping off.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isFinishing()) {
            mRecordPlay.setVisibility(View.VISIBLE);
        }
    }

    private void initTipLayout() {
        tipLayout = findViewById(R.id.tip_layout);
        tipText = (TextView) findViewById(R.id.tip_text);
    }

    /**
     * Sizes the container and points the preview at the source for the current ratio, e.g. a 1080
     * px wide screen gives 1080x1080 for 1:1 and 1080x607 for 16:9, as 1080 * 9 / 16 = 607.5
     * truncates to 607; in 16:9 originVideoPath_16_9 must already be set by startCropVideo.
     */
    private void setContainerLayoutParams() {
        int videoHeight = mWindowWidth;
        int videoWidth = mWindowWidth;

        if (ratio_type == ratio_type_1_1) {
            //1:1
            videoHeight = mWindowWidth;
            videoWidth = mWindowWidth;
            mVideoView.setVideoPath(originVideoPath);

        } else if (ratio_type == ratio_type_16_9) {
            //16:9
            videoHeight = mWindowWidth * 9 / 16 ;
            videoWidth = mWindowWidth;
            mVideoView.setVideoPath(originVideoPath_16_9);
        }

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
        containerLayout.setLayoutParams(containerParams);

        setCoverImageByRatio();
    }

    /**
     * Picks one of four cover drawables from the ratio and colour pair, so the overlay on the
     * preview matches the frame that videoTranscoding burns in.
     */
    private void setCoverImageByRatio() {
        if (ratio_type == ratio_type_1_1) {
            if (bg_type == bg_type_white) {
                this.cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_white);
            } else {
                this.cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_black);
            }
        } else if (ratio_type == ratio_type_16_9) {
            //16:9
            if (bg_type == bg_type_white) {
                this.cover_image.setBackgroundResource(R.drawable.pic_white_16_9);
            } else {
                this.cover_image.setBackgroundResource(R.drawable.pic_black_16_9);
            }
        }
    }

    //重写返回键，关闭生成框
    @Override
    public void onBackPressed() {
        // While the share panel is open, back closes it, brings back the toolbar and discards the
        // encoded output instead of leaving the activity.
        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.VISIBLE);
            clearData();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears shareUrl and deletes the encoded MP4 and its thumbnail if present, while
     * createMP4Path keeps its string. A null createMP4Path makes the File constructor throw
     * NullPointerException, which the catch absorbs before the thumbnail is checked.
     */
    private void clearData() {
        try {
            shareUrl = null;

            File file = new File(createMP4Path);
            if(file.exists()){
                file.delete();
            }

            File file1 = new File(mMediaObject.getOutputVideoThumbPath());
            if(file1.exists()){
                file1.delete();
            }


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Captures the thumbnail on a worker thread, then on the main thread builds shareUrl from the
     * uploaded name and size and calls share; fileName is the key without ".mp4", and w and h come
     * from the upload response.
     */
    private void doShare(final String fileName, final int w, final int h) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                //生成缩略图
                String thumbnailPath = mMediaObject.getOutputVideoThumbPath();
                // The thumbnail size follows the output frame: 480x480 for 1:1 and 480x270 for the
                // padded 16:9 video.
                if (ratio_type == ratio_type_1_1) {
                    FFMpegUtils.captureThumbnails(createMP4Path, thumbnailPath, "480x480");
                } else {
                    FFMpegUtils.captureThumbnails(createMP4Path, thumbnailPath, "480x270");
                }
                return thumbnailPath;
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                closeProgressDialog();
                shareUrl = fileName;

                shareUrl = shareUrl + "&w=" + w + "&h=" + h;

                share(filePath);
            }
        }.execute();
    }

    /**
     * WeChat, Moments and Instagram receive the encoded MP4 itself; every other platform gets an
     * image from the thumbnail passed through BitmapUtil.compressedImage with 200 and 200, falling
     * back to the share_logo drawable when the file is missing or that call returns null, plus a
     * fixed caption.
     */
    public void share(String thumbnailPath) {
        ShareAction  shareAction  = new ShareAction(this);
        shareAction.setPlatform(this.shareMedia);

        if(shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE || shareMedia == SHARE_MEDIA.INSTAGRAM){
            UMVideo umVideo = new UMVideo(createMP4Path);
            shareAction.withMedia(umVideo);
        }else{
            Bitmap bm = null;
            File f = new File(thumbnailPath);
            if (f.exists()) {
                bm = BitmapUtil.compressedImage(thumbnailPath, 200, 200);
            }
            if (bm == null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
            }
            UMImage thumb  =  new UMImage(this, bm);
            shareAction.withMedia(thumb);
            shareAction.withText("最特别的短视频，有趣、带范、上瘾");
        }
        shareAction.share();
    }

    /**
     * A non-empty shareUrl means this output was already uploaded, so only the platform share runs
     * again; otherwise an encoded MP4 path is needed, and the chain runs requestUploadToken,
     * uploadPic, doShare and share in that order. With neither set, the click does nothing.
     */
    private void prepareUploadPic() {
        if (!TextUtils.isEmpty(shareUrl) ) {
            this.share(mMediaObject.getOutputVideoThumbPath());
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
     * Uploads the file at createMP4Path under the key and token from requestUploadToken through
     * the Qiniu UploadManager; the handler expects a JSON body whose data object holds key, width
     * and height.
     */
    private void uploadPic(String token, String picName) {
        File updataFile = new File(createMP4Path);
        UploadManager uploadManager = Api.getUploadManager();
        uploadManager.put(updataFile, picName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                LogUtil.log("uploadPic complete: " + res);
                try {
                    // A missing field throws JSONException, which closes the progress dialog and
                    // shows the failure toast instead of sharing.
                    JSONObject data = res.getJSONObject("data");
                    String picKey = data.getString("key");
                    int w = data.getInt("width");
                    int h = data.getInt("height");

                    // Drops the last four characters, e.g. "abc.mp4" becomes "abc", and passes the
                    // reported width and height to doShare.
                    doShare(picKey.substring(0, picKey.length() - 4), w, h); // 去掉.mp4
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeProgressDialog();
                    CommonUtil.showToast("分享失败");
                }
            }
        }, null);
    }

    /**
     * Dispatches clicks by view id; both save views and the share button go through startEncoding,
     * while the five platform buttons only set shareMedia before prepareUploadPic.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            MobclickAgent.onEvent(getApplicationContext(), "edit_back", "视频");
            finish();

        } else if (i == R.id.record_preview) {
            // Tapping the preview toggles playback and keeps any theme audio in step with the
            // video.
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                if (mAudioPlayer != null) {
                    mAudioPlayer.pause();
                }
            } else {
                mVideoView.start();
                if (mAudioPlayer != null) {
                    mAudioPlayer.start();
                }
            }

        } else if (i == R.id.btn_cancel) {
            // Cancel hides the share panel with INVISIBLE, where back uses GONE, and discards the
            // encoded output through clearData.
            shareLayout.setVisibility(View.INVISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            clearData();


        } else if (i == R.id.btn_save) {
            // Logs the chosen colour and a save event before encoding; the save view handled at
            // the end of this method encodes without logging them.
            if (bg_type == bg_type_white) {
                MobclickAgent.onEvent(getApplicationContext(), "video_color", "白");

            } else if (bg_type == bg_type_black) {
                MobclickAgent.onEvent(getApplicationContext(), "video_color", "黑");
            }
            MobclickAgent.onEvent(getApplicationContext(), "save", "视频");
            startEncoding(false);

        } else if (i == R.id.btn_share) {
            startEncoding(true);

        } else if (i == R.id.btnShareWechat) {
            this.shareMedia = SHARE_MEDIA.WEIXIN;
            prepareUploadPic();

        } else if (i == R.id.btnShareMoments) {
            this.shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            prepareUploadPic();

        } else if (i == R.id.btnShareWeibo) {
            this.shareMedia = SHARE_MEDIA.SINA;
            prepareUploadPic();

        } else if (i == R.id.btnShareQQ) {
            this.shareMedia = SHARE_MEDIA.QZONE;
            prepareUploadPic();

        } else if (i == R.id.btnShareInstagram) {
            this.shareMedia = SHARE_MEDIA.INSTAGRAM;
            prepareUploadPic();

        } else if (i == R.id.btnWhiteBlack) {
            // Flips the colour and refreshes both the button and the preview cover; the video
            // itself changes only at the next encode.
            if (bg_type == bg_type_white) {
                bg_type = bg_type_black;
                MobclickAgent.onEvent(getApplicationContext(), "video_color_btn", "黑");

            } else if (bg_type == bg_type_black) {
                bg_type = bg_type_white;
                MobclickAgent.onEvent(getApplicationContext(), "video_color_btn", "白");
            }

            setWhiteAndBlackButton(btnWhiteBlack, bg_type);

            setCoverImageByRatio();

        } else if (i == R.id.btnRatio) {

            // Switching ratio swaps the button background to offer the other ratio, discards
            // earlier output and share state made for the old ratio, then prepares the preview for
            // the new one.
            if (ratio_type == ratio_type_1_1) {
                ratio_type = ratio_type_16_9;
                btnRatio.setBackgroundResource(R.drawable.btn_1_1_selector);
            } else if (ratio_type == ratio_type_16_9) {
                ratio_type = ratio_type_1_1;
                btnRatio.setBackgroundResource(R.drawable.btn_16_9_selector);
            }
            //begin clear data
            this.clearData();
            //长视频裁剪

            startCropVideo();

        } else if (i == R.id.save) {
            this.startEncoding(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    //生成环节
    private void startEncoding(final boolean isShare) {
        // Refuses to encode when FileUtils.showFileAvailable is below 200, the amount the toast
        // names in M; then runs videoTranscoding in the background under the progress dialog. On
        // success, share mode swaps the toolbar for the share panel and save mode opens
        // VideoShareActivity with the new file and finishes; on failure createMP4Path is cleared,
        // so prepareUploadPic skips the upload.
        if (FileUtils.showFileAvailable() < 200) { // M
            Toast.makeText(this, "手机满了！至少需要200M存储空间才能继续拍摄！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isFinishing() && mMediaObject != null) {

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }

                @Override
                protected Boolean doInBackground(Void... params) {

                    //视频转码
                    return videoTranscoding();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    closeProgressDialog();

                    if (result) {
                        if (isShare) {
                            shareLayout.setVisibility(View.VISIBLE);
                            operationLayout.setVisibility(View.INVISIBLE);
                        } else {
                            //跳转
                            Router.newIntent(MediaOperationActivity.this)
                                    .putString("argumentVideoPath", createMP4Path)
                                    .to(VideoShareActivity.class)
                                    .launch();
                            finish();
                        }
                    } else {
                        createMP4Path = null;
                        Toast.makeText(MediaOperationActivity.this, "视频转码失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }


    /**
     * Calls delete on the restored media object as the activity goes away; mMediaObject is null
     * only when initData returned early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaObject != null)
            mMediaObject.delete();
    }


    //裁剪长视频
    private void startCropVideo() {

        // 1:1 needs no processing and an earlier 16:9 copy is reused, so both cases only lay out
        // again; just the first switch to 16:9 runs cropVideo, after the same 200 free-space check
        // as startEncoding.
        if (ratio_type == ratio_type_1_1) {
            setContainerLayoutParams();
            return;
        }

        if (ratio_type == ratio_type_16_9 && !TextUtils.isEmpty(originVideoPath_16_9)) {
            setContainerLayoutParams();
            return;
        }

        if (FileUtils.showFileAvailable() < 200) { // M
            Toast.makeText(this, "手机满了！至少需要200M存储空间才能继续拍摄！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isFinishing() && originVideoPath != null) {

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The padded copy gets a fixed name in the recording's output directory, and
                    // its path is kept for later ratio switches and for videoTranscoding.
                    File tempFile = new File(mMediaObject.getOutputDirectory(), "temp_16_9.mp4");
                    originVideoPath_16_9 = tempFile.getAbsolutePath();
                    //视频转码
                    return cropVideo(originVideoPath, originVideoPath_16_9);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    closeProgressDialog();

                    if (result) {
                        setContainerLayoutParams();
                    } else {
                        Toast.makeText(MediaOperationActivity.this, "视频转码失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }


    //视频转码
    private boolean videoTranscoding() {
        // Runs on the AsyncTask worker thread. Creates the cache folder if needed, copies the
        // watermark asset for the colour and ratio into it, chooses the source for the current
        // ratio and writes to a new file from FileUtil.getMP4File; returns false without encoding
        // when the 16:9 source has not been built.
        if (!mThemeCacheDir.exists())
            mThemeCacheDir.mkdir();

        //video open watermark
        String watermarkImageName = "";
        if (bg_type == bg_type_black) {
            if (ratio_type == ratio_type_1_1) {
                watermarkImageName = "pic_black.png";
            } else if (ratio_type == ratio_type_16_9) {
                watermarkImageName = "pic_black_16_9.png";
            }
        } else if (bg_type == bg_type_white) {
            if (ratio_type == ratio_type_1_1) {
                watermarkImageName = "pic_white.png";
            } else if (ratio_type == ratio_type_16_9) {
                watermarkImageName = "pic_white_16_9.png";
            }
        }

        //切换水印
        File waterMarkFile = new File(mThemeCacheDir, watermarkImageName);
        // The asset is copied on every encode, so a colour switch always burns the current frame
        // image.
        ResourceUtils.copyToSdcard(this, watermarkImageName, waterMarkFile.getAbsolutePath());

        String tempVideoPath = originVideoPath;
        if (ratio_type == ratio_type_16_9) {
            tempVideoPath = originVideoPath_16_9;
        }
        if (TextUtils.isEmpty(tempVideoPath)) {
            return false;
        }

        createMP4Path = FileUtil.getMP4File().getAbsolutePath();

        //添加水印

        return addVideoFilter(tempVideoPath, waterMarkFile.getAbsolutePath(), createMP4Path);
    }

    //test cmd
    private boolean testAddMask(String inputVideoPath, String inputImagePath, String outputPath) {

        // Deletes any existing output first, then runs one overlay pass like addVideoFilter but
        // with the output path quoted and no thread option; FFmpegRun returning 0 counts as
        // success.
        File workFile = new File(outputPath);
        if (workFile.exists()) {
            workFile.delete();
        }
        StringBuffer testBuffer = new StringBuffer();
        testBuffer.append("ffmpeg -i");
        testBuffer.append(" " + inputVideoPath);
        testBuffer.append(" -i");
        testBuffer.append(" " + inputImagePath);
        testBuffer.append(" -filter_complex overlay=W-w");
        testBuffer.append(" \"" + outputPath + "\"");
        int result = UtilityAdapter.FFmpegRun("", testBuffer.toString());

        return result == 0;
    }

    /**
     * Builds one FFmpeg command that overlays the image on the video with x at W-w, the main width
     * minus the image width, and y at FFmpeg's default of 0, placing it at the top right; an image
     * as wide as the video lands at x 0. Success is a return code of 0.
     */
    private boolean addVideoFilter(String inputVideoPath, String inputImagePath, String outputPath) {
        String strInputVideoPath = " " + inputVideoPath;
        String strInputImagePath = " " + inputImagePath;
        String strOutputPath = " " + outputPath;

        String cmd = "ffmpeg -threads 2 -i" + strInputVideoPath + " -i" + strInputImagePath + " -filter_complex overlay=W-w" + strOutputPath;

        int result = UtilityAdapter.FFmpegRun("", cmd);
        return result == 0;
    }

    //剪切视频：先缩放到270x270，再左右补黑边
    private boolean cropVideo(String inputPath, String outputPath) {

        // Two FFmpeg passes: the source is scaled to 270x270, then pad adds 210 px of width with
        // the picture at x 105, giving 480x270, the 16:9 size doShare uses for thumbnails. A
        // failed first pass returns at once; otherwise the scaled temp file is removed after the
        // second pass whatever its result.
        File resizeFile = new File(this.mMediaObject.getOutputDirectory(), "temp_scale.mp4");
        String resizePath = resizeFile.getAbsolutePath();
        String strSourcePath = " " + inputPath;
        String strResizePath = " " + resizePath;

        String resizeCmd = "ffmpeg -threads 2 -i" + strSourcePath + " -vf scale=270:270" + strResizePath;
        int result1 = UtilityAdapter.FFmpegRun("", resizeCmd);
        boolean resizeVideoResult = result1 == 0;
        if (!resizeVideoResult) {
            return resizeVideoResult;
        }

        strSourcePath = " " + resizePath;
        String strOutputPath = " " + outputPath;
        String cmd = "ffmpeg -threads 2 -i" + strSourcePath + " -vf pad=iw+210:ih:105:00:black" + strOutputPath;
        int result = UtilityAdapter.FFmpegRun("", cmd);

        //清除temp video
        try {
            resizeFile.delete();
        } catch (Exception e) {
        }

        return result == 0;
    }

    /**
     * Returns at once for an unchanged theme; otherwise stops and releases any theme audio first.
     * An empty name clears the theme object, "News" uses one PNG frame, "Bsmall" one GIF, and any
     * other name two PNG frames shown 500 ms each, all under the theme's folder in the cache.
     */
    private void loadTheme(String theme) {
        if (IsUtils.equals(mCurrentTheme, theme)) {
            return;
        }
        mCurrentTheme = theme;

        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (StringUtils.isEmpty(theme)) {
            mMediaObject.mThemeObject = null;

        } else {
            boolean themeReady = true;

            if (!mThemeCacheDir.exists()) {
                themeReady = mThemeCacheDir.mkdir();
            }

            MediaThemeObject mto = new MediaThemeObject();
            final File themeDir = new File(mThemeCacheDir, theme);
            final File audioFile = new File(themeDir, theme + ".mp3");

            if ("News".equals(theme)) {
                mto.watermarkes.add(new File(themeDir, theme + ".png").getAbsolutePath());
                mto.frameCount = 1;

            } else if ("Bsmall".equals(theme)) {
                mto.watermarkes.add(new File(themeDir, theme + ".gif").getAbsolutePath());

            } else {
                mto.watermarkes.add(new File(themeDir, theme + "1.png").getAbsolutePath());
                mto.watermarkes.add(new File(themeDir, theme + "2.png").getAbsolutePath());
                mto.frameCount = 2;
                mto.frameDuration = 500;
            }

            // Assets are copied from the app's Theme assets only when the theme folder is newly
            // created, so an existing folder is used as it is; a failed mkdir leaves themeReady
            // false and no theme object is set.
            if (themeReady) {
                if (!themeDir.exists()) {
                    themeReady = themeDir.mkdir();

                    if (themeReady) {
                        ResourceUtils.copyToSdcard(MediaOperationActivity.this, String.format("Theme/%s/%s.mp3", theme, theme), audioFile.getAbsolutePath());

                        if ("News".equals(theme)) {
                            ResourceUtils.copyToSdcard(MediaOperationActivity.this, String.format("Theme/%s/%s.png", theme, theme), mto.watermarkes.get(0));
                        } else if ("Bsmall".equals(theme)) {
                            ResourceUtils.copyToSdcard(MediaOperationActivity.this, String.format("Theme/%s/%s.gif", theme, theme), mto.watermarkes.get(0));
                        } else {
                            ResourceUtils.copyToSdcard(MediaOperationActivity.this, String.format("Theme/%s/%s1.png", theme, theme), mto.watermarkes.get(0));
                            ResourceUtils.copyToSdcard(MediaOperationActivity.this, String.format("Theme/%s/%s2.png", theme, theme), mto.watermarkes.get(1));
                        }
                    }
                }

                if (themeReady) {
                    if (audioFile.exists()) {
                        mto.audio = audioFile.getAbsolutePath();
                        // MediaPlayer.create returns null when the file cannot be played, and then
                        // the theme keeps its audio path but nothing plays; otherwise the track
                        // loops at full volume.
                        mAudioPlayer = MediaPlayer.create(this, Uri.fromFile(audioFile));
                        if (mAudioPlayer != null) {
                            mAudioPlayer.setLooping(true);
                            mAudioPlayer.setVolume(1f, 1f);
                            mAudioPlayer.start();
                        }
                    }
                    mMediaObject.mThemeObject = mto;
                }
            }

        }
    }

    /**
     * True hides the play overlay while the video plays, and false shows it again.
     */
    @Override
    public void onStateChanged(boolean state) {
        if (state) {
            mRecordPlay.setVisibility(View.GONE);
        } else {
            mRecordPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从json文件恢复视频
     */
    protected static MediaObject restoneMediaObject(String jsonPath) {
        // Reads the JSON file at jsonPath, rebuilds the MediaObject with Gson and recomputes part
        // timings; any exception, such as a null path, a missing file or bad JSON, is logged and
        // gives null, which initData turns into a toast and finish.
        try {
            String json = FileUtils.readFile(new File(jsonPath));
            Gson gson = new Gson();
            MediaObject mMediaObject = gson.fromJson(json.toString(),
                    MediaObject.class);
            mMediaObject.getCurrentPart();
            preparedMediaObject(mMediaObject);// 修正时间
            return mMediaObject;

        } catch (Exception e) {
            if (e != null) {
                Log.e("VCamera", "readFile", e);
            }
        }
        return null;
    }

    /**
     * 修正时间
     */
    public static void preparedMediaObject(MediaObject mediaObject) {
        // Lays the parts end to end from zero using each part's duration, e.g. durations 3000 and
        // 2000 give 0 to 3000 and 3000 to 5000; stored start and end times are overwritten, and a
        // null object or part list is left as it is.
        if (mediaObject == null || mediaObject.getMedaParts() == null) {
            return;
        }
        int duration = 0;
        for (MediaObject.MediaPart tPart : mediaObject.getMedaParts()) {
            tPart.startTime = duration;
            tPart.endTime = tPart.startTime + tPart.duration;
            duration += tPart.duration;
        }
    }
}
