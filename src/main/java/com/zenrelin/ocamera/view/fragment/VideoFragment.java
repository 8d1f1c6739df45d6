/*
 * Records a short camera clip while a button is held, then transcodes it and overlays a white or
 * black cover image with ffmpeg before opening a share screen with the resulting MP4. Each
 * recorder is built by initMediaRecorder, which releases the previous one, creates a
 * timestamp-named output object and starts preview. It runs after the view is posted, whenever the
 * fragment becomes visible, and after a clip is discarded. Touch down starts recording and drives
 * progress, tip and auto-stop messages through one Handler; touch up stops and either encodes or
 * discards. Encoding chains two AsyncTasks, transcoding and saving the object's JSON, then
 * compositing the cover, while volatile flags coordinate UI callbacks, handler messages and
 * background work.
 */
package com.zenrelin.ocamera.view.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
import com.zenrelin.ocamera.App;
import com.zenrelin.ocamera.Constants;
import com.zenrelin.ocamera.R;
import com.zenrelin.ocamera.util.CommonUtil;
import com.zenrelin.ocamera.util.EventHelper;
import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.LogUtil;
import com.zenrelin.ocamera.util.NetworkUtil;
import com.zenrelin.ocamera.util.ResourceUtils;
import com.zenrelin.ocamera.util.SdcardManager;
import com.zenrelin.ocamera.view.SettingsActivity;
import com.zenrelin.ocamera.view.VideoShareActivity;
import com.zenrelin.ocamera.view.fragment.base.LazyFragment;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.MediaRecorder;
import com.yixia.camera.MediaRecorderFilter;
import com.yixia.camera.UtilityAdapter;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.FileUtils;
import com.yixia.camera.util.Log;
import com.yixia.camera.util.StringUtils;
import com.yixia.camera.view.CameraNdkView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @des 视频录制fragment
 */
public class VideoFragment extends LazyFragment implements MediaRecorder.OnErrorListener,
        View.OnClickListener, MediaRecorder.OnPreparedListener {

    /**
     * Recording cap in milliseconds. startRecord schedules the stop for the remaining time, so
     * with 3000 ms already recorded the auto-stop fires after 7000 ms.
     */
    public static final int RECORD_TIME_MAX = 10 * 1000;
    //视频最短录制时间，单位毫秒
    public static final int RECORD_TIME_MIN = 1 * 1000;
    /**
     * Handler message codes; a fourth code, the literal 4, is used directly for hiding the
     * short-press tip.
     */
    private static final int HANDLE_INVALIDATE_PROGRESS = 0;
    private static final int HANDLE_STOP_RECORD = 1;
    private static final int HANDLE_SHOW_TIPS = 2;
    private View mCustomView;
    /**
     * Screen width, used both as the camera container's height, which makes the preview square,
     * and as the target width when transcoding.
     */
    private int mWindowWidth;//窗口宽度
    private CameraNdkView mSurfaceView;
    /**
     * Replaced on every initMediaRecorder; releaseVideo sets it to null before the new one is
     * created.
     */
    private MediaRecorderFilter mMediaRecorder;
    /**
     * Output session returned by setOutputDirectory; its recorded duration drives the progress
     * bar, the minimum and maximum checks and the auto-stop delay.
     */
    private MediaObject mMediaObject;
    private TextView iv_camera_take, duration_text;
    private ProgressBar progressBar;
    private ImageView toast_image;
    private File mThemeCacheDir;
    /**
     * Assigned in videoTranscoding on a background thread and read in progressVideo's
     * onPostExecute to pass to the share screen.
     */
    private String createMP4Path;
    //封面颜色
    private int currentCoverColor = Constants.COVER_COLOR_WHITE;//白色
    //默认的后置摄像头
    private int currentCameraFront = 0;
    private volatile boolean mReleased;
    /**
     * True from startRecord until stopRecord; while set, settings, camera switch and cover switch
     * taps are ignored and the progress and tips message loops keep rescheduling themselves.
     */
    private volatile boolean mPressedStatus;
    /**
     * Set before the encoding task starts and cleared when it finishes, so a second stop message
     * cannot start a parallel encode.
     */
    private volatile boolean mStartEncoding;

    /**
     * --------初始化------------
     */

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        Bundle bundle = new Bundle();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }


    /**
     * Nothing to do here; view and recorder setup happen in the Runnable posted from onCreateView.
     */
    @Override
    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mCustomView = inflater.inflate(R.layout.fragment_video, null);
        mWindowWidth = App.getInstance().screenWidth;
        // Makes the camera container as tall as the screen is wide.
        mCustomView.findViewById(R.id.fl_camera_container).getLayoutParams().height = mWindowWidth;
        // Posting defers setup until after onCreateView has returned the inflated view; initView
        // must run first because initMediaRecorder hands mSurfaceView to the recorder.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initView();
                isPrepared = true;
                initMediaRecorder();
            }
        });
        return mCustomView;
    }

    private void initView() {
        //初始化CameraNDKView
        mSurfaceView = new CameraNdkView(getActivity());
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout frameLayout = (FrameLayout) mCustomView.findViewById(R.id.fl_camera_container);
        // Index 0 puts the preview beneath the container's other children so overlays stay
        // visible; tapping the preview requests autofocus.
        frameLayout.addView(mSurfaceView, 0);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });

        //设置
        mCustomView.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the record button is held.
                if (!mPressedStatus) {
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
            }
        });

        //录制进度
        progressBar = (ProgressBar) mCustomView.findViewById(R.id.progressBar);
        // Max 1000 matches the handler's duration times 100, so 5.5 s shows 550 and 10 s fills the
        // bar.
        progressBar.setMax(1000);
        duration_text = (TextView) mCustomView.findViewById(R.id.duration_text);
        //拍摄按钮
        iv_camera_take = (TextView) mCustomView.findViewById(R.id.iv_camera_take);
        iv_camera_take.setOnTouchListener(mOnTakeButtonTouchListener);
        //提示图片
        toast_image = (ImageView) mCustomView.findViewById(R.id.toast_image);
        toast_image.setVisibility(View.GONE);
        //镜头切换
        final ImageView ivCameraSwitch = (ImageView) mCustomView.findViewById(R.id.iv_video_camera_switch);
        ivCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPressedStatus) {
                    //切换前后摄像头
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            //隐藏掉SurfaceView，然后重新切换
                            mSurfaceView.setVisibility(View.INVISIBLE);
                            mMediaRecorder.switchCamera();
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            //切换完成，显示SurfaceView
                            mSurfaceView.setVisibility(View.VISIBLE);
                            // Reads the recorder's actual facing afterwards so the next
                            // initMediaRecorder reopens the same camera.
                            if (mMediaRecorder.isFrontCamera()) {
                                EventHelper.onEvent(getActivity(), "change_video", "前");
                                currentCameraFront = 1;
                            } else {
                                EventHelper.onEvent(getActivity(), "change_video", "后");
                                currentCameraFront = 0;
                            }
                        }
                    }.execute();
                }
            }
        });

        //封面背景改变颜色
        final ImageView ivCover = (ImageView) mCustomView.findViewById(R.id.iv_video_cover);
        //背景切换
        final ImageView ivCoverSwitch = (ImageView) mCustomView.findViewById(R.id.iv_video_cover_switch);
        ivCoverSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPressedStatus) {
                    // Toggles the cover between white and black; the color later selects
                    // pic_white.png or pic_black.png for compositing and is passed to the share
                    // screen. The camera-switch icon is set to the opposite color.
                    if (Constants.COVER_COLOR_WHITE == currentCoverColor) {
                        //切换为黑色按钮
                        ivCoverSwitch.setImageResource(R.drawable.cover_switch_black_icon_selector);
                        //切换为黑色封面
                        ivCover.setBackgroundResource(R.drawable.common_main_pic_cover_black);
                        currentCoverColor = Constants.COVER_COLOR_BLACK;
                        //切换为白色摄像头图标
                        ivCameraSwitch.setImageResource(R.drawable.camera_switch_icon_white_selector);
                        EventHelper.onEvent(getActivity(), "video_color_btn", "黑");
                    } else {
                        //切换为白色按钮
                        ivCoverSwitch.setImageResource(R.drawable.cover_switch_white_icon_selector);
                        //切换为白色封面
                        ivCover.setBackgroundResource(R.drawable.common_main_pic_cover_white);
                        currentCoverColor = Constants.COVER_COLOR_WHITE;
                        //切换为黑色摄像头图标
                        ivCameraSwitch.setImageResource(R.drawable.camera_switch_icon_black_selector);
                        EventHelper.onEvent(getActivity(), "video_color_btn", "白");
                    }
                }
            }
        });

        // The cover image copy is kept in the internal cache when external storage is not mounted
        // or not usable, otherwise in the external cache.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !SdcardManager.isSDCardUsable()) {
            //保存主题的目录
            mThemeCacheDir = new File(getActivity().getCacheDir(), "Theme");
        } else {
            //保存主题的目录
            mThemeCacheDir = new File(getActivity().getExternalCacheDir(), "Theme");
        }
    }

    //缩小动画的button点击监听器
    private View.OnTouchListener mOnTakeButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false before a recorder and output object exist means later events of this
            // gesture are not delivered here.
            if (mMediaRecorder == null || mMediaObject == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按钮按下状态
                    iv_camera_take.setBackgroundResource(R.drawable.camera_take_icon_focus);
                    iv_camera_take.animate().scaleX(0.8f).scaleY(0.8f).setDuration(500).start();
                    //隐藏短点击提示
                    toast_image.setVisibility(View.GONE);
                    // Cancels a pending hide-tip message, since the tip was just hidden.
                    mHandler.removeMessages(4);
                    // 判断是否为删除态
                    if (cancelDelete()) {
                        return true;
                    }
                    // Once the cap is reached a new press does nothing, and mPressedStatus stays
                    // false so the release is ignored too.
                    if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
                        return true;
                    }
                    startRecord();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    //恢复按钮初始状态
                    iv_camera_take.setBackgroundResource(R.drawable.camera_take_icon);
                    iv_camera_take.animate().scaleX(1).scaleY(1).setDuration(500).start();
                    // Acts only if recording actually started on the matching press.
                    if (mPressedStatus) {
                        stopRecord();
                        // A clip of at least 1000 ms goes on to encoding through
                        // HANDLE_STOP_RECORD; a shorter one is discarded and the tip is shown for
                        // 3 seconds before message 4 hides it.
                        if (mMediaObject.getDuration() >= RECORD_TIME_MIN) {
                            mHandler.sendEmptyMessage(HANDLE_STOP_RECORD);
                        } else {
                            //删除视频片段
                            deleteVideo();
                            //显示短点击提示
                            toast_image.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(4, 3000);
                        }
                    }
                    break;
            }
            // Consuming every event keeps ACTION_UP coming to this listener.
            return true;
        }
    };

    /**
     * --------生命周期回调------------
     */


    @Override
    protected void onVisible() {
        super.onVisible();
        // The recorder is rebuilt each time the fragment becomes visible and the duration label is
        // cleared.
        initMediaRecorder();
        if (duration_text != null) {
            duration_text.setText("");
        }
        LogUtil.log("Video:onVisible");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Unlike releaseVideo, the reference is kept after release; exceptions from release are
        // swallowed.
        if (mMediaRecorder != null && !mReleased) {
            try {
                mMediaRecorder.release();
            } catch (Exception e) {
            }
        }
        LogUtil.log("Video:onInvisible");
    }

    /**
     * 释放视频流
     */
    public void releaseVideo() {
        // Releases and drops the recorder; exceptions are swallowed so callers can continue to
        // build a new one.
        try {
            //释放，避免录制未释放再次开启
            if (mMediaRecorder != null)
                mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (Exception e) {
        }
    }


    /**
     * 删除视频片段
     */
    private void deleteVideo() {
        // Deletes the recorded data, releases the recorder and builds a fresh one with a new
        // output location; used for too-short clips and failed transcodes.
        if (mMediaObject != null)
            mMediaObject.delete();
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        initMediaRecorder();
    }


    /**
     * ---------初始化录制------------
     */

    /**
     * 初始化摄像头
     */
    private void initMediaRecorder() {
        //释放之前的资源
        releaseVideo();
        mMediaRecorder = new MediaRecorderFilter();
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnPreparedListener(this);

        //录制视频比特率，WiFi下用较高比特率
        mMediaRecorder.setVideoBitRate(NetworkUtil.isWifiAvailable(getActivity()) ? 800 : 600);
        //SurfaceView 宽高 预览界面尺寸
        mMediaRecorder.setSurfaceView(mSurfaceView);
        //默认前置或后置
        mMediaRecorder.switchCamera(currentCameraFront);
        // The current time in milliseconds names the output object and its subdirectory under the
        // video cache path, so every initialization writes to a new location.
        String key = String.valueOf(System.currentTimeMillis());
        //录制环节
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
        // Without an output object the activity is closed after a toast.
        if (mMediaObject != null) {
            //开始预览
            mMediaRecorder.prepare();
            mMediaRecorder.setCameraFilter("");
        } else {
            Toast.makeText(getActivity(), "初始化视频存储路径失败", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }


    //开始录制
    private void startRecord() {
        // Set before the messages are sent so the progress and tips loops see it and keep
        // rescheduling.
        mPressedStatus = true;
        if (mMediaRecorder != null) {
            mMediaRecorder.startRecord();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
            // 到达最长时长时停止录制
            mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, RECORD_TIME_MAX - mMediaObject.getDuration());
        }
        // Removing first ensures only one tips loop is running.
        mHandler.removeMessages(HANDLE_SHOW_TIPS);
        mHandler.sendEmptyMessage(HANDLE_SHOW_TIPS);
    }

    //停止录制
    private void stopRecord() {
        // Clearing the flag ends the progress and tips loops at their next tick.
        mPressedStatus = false;
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }
        // Drops the pending auto-stop so an early release does not trigger a second stop later.
        mHandler.removeMessages(HANDLE_STOP_RECORD);
    }

    //取消删除态
    private boolean cancelDelete() {
        // Returns true only when a current part exists and carries the remove flag, which it
        // clears.
        if (mMediaObject != null) {
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null) {
                if (part.remove) {
                    part.remove = false;
                    return true;
                }
            }
        }
        return false;
    }

    //开始编码
    private void startEncoding() {
        //小于200M 不足以再次录制视频了
        if (FileUtils.showFileAvailable() < 200) {
            Toast.makeText(getActivity(), "手机满了！至少需要200M存储空间才能继续拍摄！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The activity must not be finishing, a recorder and object must exist, and no encode may
        // be in progress.
        if (!getActivity().isFinishing() && mMediaRecorder != null && mMediaObject != null && !mStartEncoding) {
            mStartEncoding = true;
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(getActivity());
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Transcodes the recorded parts into the object's temp video path at the
                    // screen width; the recorder is released in the background only if this
                    // succeeds.
                    boolean success = FFMpegUtils.videoTranscoding(mMediaObject, mMediaObject.getOutputTempVideoPath(), mWindowWidth, false);
                    if (success && mMediaRecorder != null) {
                        try {
                            mMediaRecorder.release();
                        } catch (Exception e) {
                        }
                    }
                    return success;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled task never reaches onPostExecute, so the flag is cleared here.
                    mStartEncoding = false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        // After the object's JSON is saved, analytics events are sent and
                        // progressVideo takes over; the progress dialog stays open until
                        // compositing ends, while both failure branches close it here.
                        if (saveMediaObject(mMediaObject)) {
                            if (mMediaRecorder.isFrontCamera()) {
                                EventHelper.onEvent(getActivity(), "video_camera", "前");
                            } else {
                                EventHelper.onEvent(getActivity(), "video_camera", "后");
                            }
                            if (Constants.COVER_COLOR_WHITE == currentCoverColor) {
                                EventHelper.onEvent(getActivity(), "video_color", "白");
                            } else {
                                EventHelper.onEvent(getActivity(), "video_color", "黑");
                            }
                            EventHelper.onEvent(getActivity(), "save", "视频");
                            //合成视频与封面图
                            progressVideo();
                        } else {
                            closeProgressDialog();
                            CommonUtil.showToast("视频信息保存失败！");
                        }
                    } else {
                        closeProgressDialog();
                        //视频合成失败，删除当前视频片段，并删除MediaRecorder资源，再重新进行实例化
                        deleteVideo();
                        CommonUtil.showToast("视频转码失败");
                    }
                    mStartEncoding = false;
                }
            }.execute();
        }
    }


    /**
     * --------录制状态回调------------
     */

    @Override
    public void onVideoError(int what, int extra) {
        LogUtil.log("[MediaRecorderActvity]onVideoError: what" + what + " extra:" + extra);
    }

    @Override
    public void onAudioError(int what, String message) {
        LogUtil.log("[MediaRecorderActvity]onAudioError: what" + what + " message:" + message);
    }

    @Override
    public void onPrepared() {
        // Called by the recorder once preview is ready.
        autoFocus();
    }

    /**
     * The focus result is ignored; the callback exists only to satisfy the API.
     */
    private void autoFocus() {
        if (mMediaRecorder != null)
            mMediaRecorder.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
    }

    /**
     * --------事件回调------------
     */

    @Override
    public void onClick(View v) {
    }


    /**
     * 恢复对象
     */
    protected static MediaObject restoneMediaObject(String path) {
        // Reads a JSON file, rebuilds the MediaObject with Gson and recomputes part times; any
        // exception is logged and null is returned.
        try {
            String json = FileUtils.readFile(new File(path));
            MediaObject mediaObject = new Gson().fromJson(json.toString(), MediaObject.class);
            // Result is discarded.
            mediaObject.getCurrentPart();
            preparedMediaObject(mediaObject);
            return mediaObject;
        } catch (Exception e) {
            if (e != null)
                Log.e("VCamera", "readFile", e);
        }
        return null;
    }

    /**
     * Lays parts end to end: durations 1200 and 800 give the first part 0 to 1200 and the second
     * 1200 to 2000. A null object or part list leaves things unchanged.
     */
    public static void preparedMediaObject(MediaObject mediaObject) {
        if (mediaObject == null || mediaObject.getMedaParts() == null)
            return;
        int startTime = 0;
        for (MediaObject.MediaPart part : mediaObject.getMedaParts()) {
            part.startTime = startTime;
            part.endTime = part.startTime + part.duration;
            startTime += part.duration;
        }
    }

    /**
     * Writes the object as Gson JSON to its object file path, closing the stream in finally.
     * Returns false for a null object, an empty path or any exception.
     */
    public static boolean saveMediaObject(MediaObject mediaObject) {
        try {
            if (mediaObject != null && StringUtils.isNotEmpty(mediaObject.getObjectFilePath())) {
                FileOutputStream outputStream = new FileOutputStream(mediaObject.getObjectFilePath());
                try {
                    String json = new Gson().toJson(mediaObject);
                    // getBytes uses the platform default charset.
                    outputStream.write(json.getBytes());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                return true;
            }
        } catch (Exception e) {
            LogUtil.logError("", e);
        }
        return false;
    }


    /**
     * --------Handler回调------------
     */


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the fragment is detached or the activity is finishing.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            switch (msg.what) {
                // 刷新进度
                case HANDLE_INVALIDATE_PROGRESS: {
                    if (mMediaObject != null) {
                        //视频长度有误差，需要限定录制时长
                        float duration = mMediaObject.getDuration() / 1000f;
                        if (duration > 10f)
                            duration = 10f;
                        progressBar.setProgress((int) (duration * 100));
                        duration_text.setText(String.format("%.1f", duration) + "s");
                        // This loop ends as soon as stopRecord clears the flag.
                        if (mPressedStatus) {
                            // The bar redraws about every 30 ms, but only while the button is held.
                            sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                        }
                    }
                    break;
                }
                case HANDLE_STOP_RECORD: {
                    //限定视频最大时长
                    float duration = mMediaObject.getDuration() / 1000f;
                    if (duration >= 10f) {
                        Toast.makeText(getActivity(), "视频最多10S，已停止录像", Toast.LENGTH_LONG).show();
                    }
                    stopRecord();
                    // 开始编码，并且显示view
                    startEncoding();
                    break;
                }
                case HANDLE_SHOW_TIPS: {
                    if (mMediaRecorder != null) {
                        // The polled duration only chooses the next interval: every 200 ms below
                        // the cap, every 500 ms after; polling stops once the button is released.
                        int duration = checkStatus();
                        if (mPressedStatus) {
                            if (duration < RECORD_TIME_MAX) {
                                //每200毫秒检测一次
                                sendEmptyMessageDelayed(HANDLE_SHOW_TIPS, 200);
                            } else {
                                sendEmptyMessageDelayed(HANDLE_SHOW_TIPS, 500);
                            }
                        }
                    }
                    break;
                }
                // Sent with a 3000 ms delay after a too-short press, and removed when a new press
                // begins.
                case 4:
                    //隐藏短点击提示
                    toast_image.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private int checkStatus() {
        // Reports 0 when the activity is finishing or no output object exists.
        if (getActivity().isFinishing() || mMediaObject == null) {
            return 0;
        }
        return mMediaObject.getDuration();
    }

    /**
     * Reports whether the record button is currently held and recording.
     */
    public boolean isRecording() {
        return mPressedStatus;
    }

    /**
     * 视频处理
     */
    private void progressVideo() {
        // Second stage of encoding: runs compositing in the background, closes the dialog opened
        // by startEncoding, and on success opens the share screen with the MP4 path and cover
        // color.
        if (getActivity() != null && !getActivity().isFinishing() && mMediaObject != null) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return videoTranscoding();
                }

                @Override
                protected void onPostExecute(Boolean composited) {
                    super.onPostExecute(composited);
                    closeProgressDialog();
                    if (composited) {
                        //跳转到视频分享页
                        Router.newIntent(getActivity())
                                .putString("argumentVideoPath", createMP4Path)
                                .putInt("argumentVideoCoverColor", currentCoverColor)
                                .to(VideoShareActivity.class)
                                .launch();
                    } else {
                        // Cleared so a failed output path is not reused.
                        createMP4Path = null;
                        CommonUtil.showToast("视频转码失败");
                    }
                }
            }.execute();
        }
    }

    /**
     * Copies the cover asset matching the current color into the cache directory, allocates a new
     * MP4 file and overlays the cover onto the transcoded video. The asset copy happens before the
     * checks on the object and input path.
     */
    private boolean videoTranscoding() {
        if (!mThemeCacheDir.exists())
            mThemeCacheDir.mkdir();
        File tempCoverImage = null;
        String tempImageName = "";
        if (Constants.COVER_COLOR_WHITE == currentCoverColor)
            tempImageName = "pic_white.png";
        else
            tempImageName = "pic_black.png";

        tempCoverImage = new File(mThemeCacheDir, tempImageName);
        ResourceUtils.copyToSdcard(getActivity(), tempImageName, tempCoverImage.getAbsolutePath());
        if (mMediaObject == null)
            return false;
        String inputVideoPath = mMediaObject.getOutputTempVideoPath();
        if (TextUtils.isEmpty(inputVideoPath))
            return false;
        String outputVideoPath = "";
        //生成MP4格式文件
        File videoOutFile = FileUtil.getMP4File();
        createMP4Path = videoOutFile.getAbsolutePath();
        outputVideoPath = videoOutFile.getAbsolutePath();
        return addVideoFilter(inputVideoPath, tempCoverImage.getAbsolutePath(), outputVideoPath);
    }

    /**
     * 视频叠加封面背景处理
     */
    private boolean addVideoFilter(String videoPath, String tempCoverImage, String outputVideoPath) {
        // Each path gets a leading space so the pieces can be concatenated into one command
        // string.
        String videoInputPath = " " + videoPath;
        String imageInputPath = " " + tempCoverImage;
        String videoOutputPath = " " + outputVideoPath;

        // Builds a command with two threads, the video as first input and the cover image as
        // second, overlaid at x = W-w (main width minus image width) with default y, writing to
        // the output path.
        String argument = "ffmpeg -threads 2 -i";

        // 拼接叠加前缀参数
        argument = argument + videoInputPath + " -i" + imageInputPath;
        //拼接使用overlay视频叠加参数
        argument += " -filter_complex overlay=W-w";
        // 全部参数
        argument += videoOutputPath;
        int result = UtilityAdapter.FFmpegRun("", argument);
        // A return code of 0 is treated as success.
        return result == 0;
    }
}
