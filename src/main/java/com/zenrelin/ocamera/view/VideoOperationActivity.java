/*
 * Previews a recorded video, whose path comes in the Intent, in a GL surface view beneath a white
 * or black cover frame. Tapping the video toggles pause and play, and the colour button flips the
 * cover between the two backgrounds. Save logs the chosen colour and camera side, then hands the
 * original path to the presenter for compositing. startShareActivity opens VideoShareActivity with
 * a composed path, or shows a toast when the path is empty. The player is released on every pause.
 */
package com.zenrelin.ocamera.view;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.log.XLog;
import cn.droidlover.xdroidmvp.router.Router;

import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.base.BaseActivity;
import com.zenrelin.ocamera.present.PVideoOperationPresent;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;

import org.wysaid.view.VideoPlayerGLSurfaceView;

@Deprecated
public class VideoOperationActivity extends BaseActivity<PVideoOperationPresent> {
    /**
     * Extra key holding the path of the recorded video; initData finishes the activity when it is
     * empty.
     */
    public static final String VIDEO_PATH = "video_path";

    /**
     * Extra flag that defaults to true and is used here only to choose the analytics label on
     * save.
     */
    public static final String ARGUMENT_IS_CAMERA_BACK_FORWARD = "argumentIsCameraBackForward";
    /**
     * 小视频处理类型
     */
    public static final String BG_TYPE = "bg_type";               //传入参数，小视频类型

    /**
     * Value 1 marks the white cover; it is the default both for bg_type and for a missing BG_TYPE
     * extra.
     */
    public static int bg_type_white = 1;                        //小视频背景为白

    public static final int bg_type_black = 2;                    //小视频背景为黑

    @BindView(R.id.btn_save)
    TextView btn_save;


    @BindView(R.id.cover_image)
    ImageView cover_image;

    @BindView(R.id.btnWhiteBlack)
    ImageButton btnWhiteBlack;  //黑白切换

    @BindView(R.id.record_play)
    View mRecordPlay;

    @BindView(R.id.videoGLSurfaceView)
    VideoPlayerGLSurfaceView mPlayerView;

    @BindView(R.id.videoLayout)
    View videoLayout;

    private String originVideoPath;

    /**
     * Filled from the launching Intent in initData; a missing extra counts as the back camera.
     */
    private boolean isCameraBackForward = true;
    //背景类型
    public int bg_type = bg_type_white;

    @OnClick({ R.id.btn_back, R.id.btn_save, R.id.btnWhiteBlack,R.id.videoGLSurfaceView })
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.videoGLSurfaceView:
                // The play overlay is visible only while playback is paused or finished, so a tap
                // either pauses and shows it or starts and hides it.
                if(mPlayerView.getPlayer().isPlaying()){
                    mPlayerView.getPlayer().pause();
                    mRecordPlay.setVisibility(View.VISIBLE);
                }else{
                    mPlayerView.getPlayer().start();
                    mRecordPlay.setVisibility(View.GONE);
                }
                break;
            case R.id.btnWhiteBlack:
                // Only the two known values toggle. Any other value passed in BG_TYPE stays
                // unchanged, yet setCoverAndBtn still draws the black cover for it.
                if (bg_type == bg_type_white) {
                    bg_type = bg_type_black;
                    EventHelper.onEvent(getApplicationContext(),"video_color_btn","黑");
                } else if (bg_type == bg_type_black) {
                    bg_type = bg_type_white;
                    EventHelper.onEvent(getApplicationContext(),"video_color_btn","白");
                }
                setCoverAndBtn(bg_type);
                break;
            case R.id.btn_save:
                if (bg_type == bg_type_white) {
                    EventHelper.onEvent(getApplicationContext(),"video_color","白");
                } else if (bg_type == bg_type_black) {
                    EventHelper.onEvent(getApplicationContext(),"video_color","黑");
                }
                if(this.isCameraBackForward){
                    EventHelper.onEvent(getApplicationContext(),"video_camera","后");
                }else {
                    EventHelper.onEvent(getApplicationContext(),"video_camera","前");
                }
                EventHelper.onEvent(getApplicationContext(),"save","视频");
                // Compositing starts from the original path, with this activity passed to the
                // presenter.
                getP().videoCompositing(this,originVideoPath);
                break;
            case R.id.btn_back:
                EventHelper.onEvent(getApplicationContext(),"edit_back","视频");
                finish();
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        //视频布局的高度
        videoLayout.getLayoutParams().height = App.getInstance().screenWidth;
        // The layout height is set to the screen width before the path check, so an empty path
        // still finishes the activity after that step.
        originVideoPath = getIntent().getStringExtra(VIDEO_PATH);
        if(TextUtils.isEmpty(originVideoPath)){
            finish();
            return;
        }
        bg_type = getIntent().getIntExtra(BG_TYPE,bg_type_white);
        isCameraBackForward = getIntent().getBooleanExtra(ARGUMENT_IS_CAMERA_BACK_FORWARD,true);

        btn_save.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The overlay starts hidden because the prepared callback starts playback on its own.
        mRecordPlay.setVisibility(View.GONE);

        setCoverAndBtn(bg_type);

        // As a media overlay, the surface stays behind the window's own views, so the cover image
        // and buttons draw over the video.
        mPlayerView.setZOrderOnTop(false);
        mPlayerView.setZOrderMediaOverlay(true);

        Uri path = Uri.parse(originVideoPath);

        // Playback starts as soon as the player is prepared. The completion callback shows the
        // play overlay so that a tap can restart the video.
        mPlayerView.setVideoUri(path, new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
            @Override
            public void playPrepared(MediaPlayer mp) {
                XLog.d("wysaid", "The video is prepared to play", new Object[0]);
                mp.start();
            }
        },playCompletionCallback);
        //true：填满
        mPlayerView.setFitFullView(true);
    }

    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(MediaPlayer mp) {
            XLog.d("Ocamera", "The video playing is over, restart...", new Object[0]);
            // Only shows the play overlay; playback does not loop on its own.
            mRecordPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean playFailed(MediaPlayer mp, int what, int extra) {
            XLog.d("Ocamera", String.format("Error occured! Stop playing, Err code: %d, %d", what, extra), new Object[0]);
            return true;
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_operation_video;
    }

    @Override
    public PVideoOperationPresent newP() {
        return new PVideoOperationPresent();
    }

    @Override
    public void onPause() {
        super.onPause();

        XLog.d("Ocamera", "activity onPause...", new Object[0]);
        // Frees the player on every pause, before the surface view itself is paused.
        mPlayerView.release();
        mPlayerView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPlayerView.onResume();
    }

    /**
     * An empty path means compositing failed, so the user stays on this screen. Otherwise the
     * share screen opens and this one finishes, so back does not return here.
     */
    public void startShareActivity(String videoPath){
        if(TextUtils.isEmpty(videoPath)){
            CommonUtil.showToast("视频合成失败");
            return;
        }
        Router.newIntent(this)
                .putString(VideoShareActivity.ARGUMENT_VIDEO_PATH, videoPath)
                .to(VideoShareActivity.class)
                .launch();
        finish();
    }

    /**
     * Any mode other than white gets the black cover, the black button and the black label.
     */
    public void setCoverAndBtn(int mode) {
        TextView textView = (TextView) findViewById(R.id.text_font_color);
        if (mode == bg_type_white) {
            cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_white);
            btnWhiteBlack.setImageResource(R.drawable.btn_white_selector);
            textView.setText("白");
        } else {
            cover_image.setBackgroundResource(R.drawable.common_main_pic_cover_black);
            btnWhiteBlack.setImageResource(R.drawable.btn_black_selector);
            textView.setText("黑");
        }
    }
}
