/*
 * Plays back a recorded video and lets the user share it as a web link through the social share
 * SDK. initData takes the video path from the launching intent, makes the video area a square as
 * wide as the screen, and starts playback. One second after playback starts, the handler grabs a
 * frame to use as the share thumbnail. Each share button stores its platform in shareMedia and
 * then calls onClickShare. That method shares at once if an uploaded URL is already known, and
 * otherwise asks the presenter to upload the video file. share(url) keeps the URL, so later share
 * taps skip the upload.
 */
package com.zenrelin.ocamera.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.log.XLog;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.present.PVideoSharePresent;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoShareActivity extends BaseActivity<PVideoSharePresent> {

    /**
     * Intent extra key for the local video path; without it the activity finishes in initData.
     */
    public static final String ARGUMENT_VIDEO_PATH = "argumentVideoPath";
    /**
     * Intent extra key choosing a white or black backdrop; when absent, white is used.
     */
    public static final String ARGUMENT_VIDEO_COVER_COLOR = "argumentVideoCoverColor";

    @BindView(R.id.videoLayout)
    View videoLayout;
    @BindView(R.id.videoGLSurfaceView)
    VideoPlayerGLSurfaceView mPlayerView;
    @BindView(R.id.record_play)
    View mRecordPlay;

    /**
     * Path read from the intent, used both as the playback URI and as the file handed to the
     * presenter for upload.
     */
    private String createMP4Path;

    /**
     * Platform chosen by the most recent share button; share() reads it, so it must be set before
     * share() runs.
     */
    private SHARE_MEDIA shareMedia;
    /**
     * Empty until share() first runs; once set, further share taps reuse it and no new upload
     * starts.
     */
    private String shareUrl;
    /**
     * Frame captured from the player by getImage; it stays null if the capture fails or has not
     * happened yet, and onDestroy recycles it.
     */
    private Bitmap shareBitmap;

    @OnClick({R.id.btnShareWechat, R.id.btnShareMoments, R.id.btnShareInstagram, R.id.btnShareWeibo, R.id.btnShareQQ
            , R.id.videoGLSurfaceView, R.id.btn_back, R.id.btn_cancel})
    public void onClickView(View view) {
        // Each share branch sets shareMedia before calling onClickShare, because share() reads
        // that field when building the ShareAction.
        switch (view.getId()) {
            case R.id.btn_back:
                EventHelper.onEvent(getApplicationContext(), "share_back", "视频");
                finish();
                break;

            case R.id.btn_cancel:
                EventHelper.onEvent(getApplicationContext(), "share_back_index", "视频");
                finish();
                break;
            case R.id.btnShareWechat:
                // The two chat-app buttons go on only when checkIsInstall passes for their
                // platform; the Instagram and Weibo buttons skip this check.
                if (checkIsInstall(SHARE_MEDIA.WEIXIN)) {
                    EventHelper.onEvent(getApplicationContext(), "video_share", "微信");
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    onClickShare();
                }
                break;
            case R.id.btnShareMoments:
                if (checkIsInstall(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    EventHelper.onEvent(getApplicationContext(), "video_share", "朋友圈");
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    onClickShare();
                }
                break;
            case R.id.btnShareInstagram:
                EventHelper.onEvent(getApplicationContext(), "video_share", "Instagram");
                shareMedia = SHARE_MEDIA.INSTAGRAM;
                onClickShare();
                break;
            case R.id.btnShareQQ:
                UMShareAPI umShareAPI = UMShareAPI.get(this);
                // The QQ button shares to QZONE if either the QZONE or the QQ client is reported
                // installed; if neither is, it only shows a toast.
                if (umShareAPI.isInstall(this, SHARE_MEDIA.QZONE) || umShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
                    EventHelper.onEvent(getApplicationContext(), "video_share", "QQ空间");
                    shareMedia = SHARE_MEDIA.QZONE;
                    onClickShare();
                } else {
                    CommonUtil.showToast("请先安装QQ");
                }
                break;
            case R.id.btnShareWeibo:
                EventHelper.onEvent(getApplicationContext(), "video_share", "微博");
                shareMedia = SHARE_MEDIA.SINA;
                onClickShare();
                break;
            // Tapping the video toggles pause and play, and shows the play overlay only while
            // paused.
            case R.id.videoGLSurfaceView:
                if (mPlayerView != null && mPlayerView.getPlayer() != null) {
                    if (mPlayerView.getPlayer().isPlaying()) {
                        mPlayerView.getPlayer().pause();
                        mRecordPlay.setVisibility(View.VISIBLE);
                    } else {
                        mPlayerView.getPlayer().start();
                        mRecordPlay.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void onClickShare() {
        if (!TextUtils.isEmpty(shareUrl)) {
            share(shareUrl);
        } else {
            getP().uploadVideo(createMP4Path);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_share;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Gives the video area the screen width as its height, so it becomes a square.
        int width =App.getInstance().screenWidth;
        videoLayout.getLayoutParams().height= width;
        createMP4Path = getIntent().getStringExtra(ARGUMENT_VIDEO_PATH);
        // Returning right after finish() keeps an empty path from reaching Uri.parse and the
        // player.
        if (TextUtils.isEmpty(createMP4Path)) {
            finish();
            return;
        }
        View videoBackground=findViewById(R.id.videoBackground);
        int colorWhiteOrBlack=getIntent().getIntExtra(ARGUMENT_VIDEO_COVER_COLOR, Constants.COVER_COLOR_WHITE);
        if (colorWhiteOrBlack==Constants.COVER_COLOR_WHITE){
            videoBackground.setBackgroundResource(R.color.color_ffffff);
        }else {
            videoBackground.setBackgroundResource(R.color.color_000000);
        }
        mRecordPlay.setVisibility(View.GONE);
        // A media-overlay surface sits above other surfaces but behind the window itself, so the
        // views drawn in the window stay on top of the video.
        mPlayerView.setZOrderOnTop(false);
        mPlayerView.setZOrderMediaOverlay(true);
        Uri playUri = Uri.parse(createMP4Path);
        mPlayerView.setVideoUri(playUri, new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
            @Override
            public void playPrepared(MediaPlayer mp) {
                XLog.d("wysaid", "The video is prepared to play");
                mp.start();
                // Message 2, sent one second after playback starts, makes the handler capture the
                // current frame as the share thumbnail.
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }, playCompletionCallback);
        mPlayerView.setFitFullView(true);
        // Shrinks the backdrop so it leaves dp_30 on each side; with a 1080 px screen and dp_30 at
        // 90 px, scale = (1080 - 180) / 1080 ≈ 0.833.
        float scale=(width-getResources().getDimension(R.dimen.dp_30)*2)/width;
        ScaleAnimation anim=new ScaleAnimation(1.0f, scale, 1.0f,scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the backdrop at the reduced size once the 500 ms animation ends.
        anim.setFillAfter(true);
        anim.setDuration(500);
        videoBackground.startAnimation(anim);
    }

    /**
     * Every message closes the progress dialog; only what == 2 also takes a snapshot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            if (msg.what == 2)
                getImage();
        }
    };

    /**
     * The callback overwrites shareBitmap only when it gets a bitmap, so a failed capture leaves
     * share() to fall back to the bundled logo.
     */
    private void getImage() {
        mPlayerView.takeShot(new VideoPlayerGLSurfaceView.TakeShotCallback() {
            @Override
            public void takeShotOK(Bitmap bmp) {
                if (bmp != null) {
                    shareBitmap = bmp;
                } else {
                    XLog.d("Ocamera", "take shot failed!");
                }
            }
        });
    }

    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(MediaPlayer mp) {
            XLog.d("Ocamera", "The video playing is over, restart...");
            // Shows the play overlay when playback ends; since the player is then not playing, the
            // next tap on the video calls start() again.
            mRecordPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean playFailed(MediaPlayer mp, int what, int extra) {
            XLog.d("Ocamera", String.format("Error occured! Stop playing, Err code: %d, %d", what, extra));
            return true;
        }
    };


    @Override
    public PVideoSharePresent newP() {
        return new PVideoSharePresent();
    }

    @Override
    public void onPause() {
        super.onPause();
        XLog.d("Ocamera", "activity onPause...");
        mPlayerView.release();
        mPlayerView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The captured frame belongs to this activity, so it is recycled here unless it is already
        // recycled.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result forwarded so it can finish the share flow it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public entry point that takes the uploaded video's URL; it stores it in shareUrl and then
     * shares through shareMedia.
     */
    public void share(String url) {
        this.shareUrl = url;
        final ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(shareMedia);
        Bitmap firstFrame;
        // Uses the captured frame as the thumbnail when there is one, and otherwise decodes the
        // bundled share logo.
        if (shareBitmap != null) {
            firstFrame = shareBitmap;
        } else {
            firstFrame = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
        }
        UMImage image = new UMImage(this, firstFrame);
        shareAction.withExtra(image);
        // The uploaded URL is appended as the u query parameter of the player page that gets
        // shared.
        UMWeb web = new UMWeb("https://share.example/ocamera/player.html?u=" + url);
        web.setTitle("我用Ocamera拍了一个圆形短视频，一起来看～点击链接→");
        web.setDescription("最特别的短视频，有趣、带范、上瘾");
        shareAction.withMedia(web);
        shareAction.share();
    }

    @Override
    public void onHomePressed() {
        // Logs an exit event in addition to the base class handling.
        super.onHomePressed();
        EventHelper.onEvent(this, "exit", "保存");
    }
}
