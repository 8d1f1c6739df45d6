/*
 * Plays one video file at a time on this view's surface. setVideoPath replaces the MediaPlayer and
 * prepares it asynchronously; start and pause do nothing until that preparation ends, and each
 * reports to the play-state listener. The surface callbacks attach or detach the display whenever
 * the surface appears or goes, so the player can be set up before the surface exists. Detaching
 * from the window releases the player.
 */
package com.zenrelin.ocamera.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrelin.ocamera.util.LogUtil;

/**
 * 视频预览控件：在SurfaceView上用MediaPlayer播放一个文件，开始、暂停和播放完时通知播放状态
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Told whenever playback starts (true) or stops by pause or completion (false).
     */
    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    private MediaPlayer mMediaPlayer;
    /**
     * Set only in the player's prepared callback and cleared by release, so when it is true
     * mMediaPlayer is non-null and ready.
     */
    private boolean mPrepared;
    /**
     * Remembered here so a player created later by setVideoPath picks it up.
     */
    private boolean mLooping;
    /**
     * Null until the surface is created, and again after it is destroyed.
     */
    private SurfaceHolder mSurfaceHolder;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnPlayStateListener mOnPlayStateListener;

    public VideoView(Context context) {
        super(context);
        // Registering the callback is what lets surfaceCreated and surfaceDestroyed below keep the
        // player's display in step.
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mOnPlayStateListener = listener;
    }

    /**
     * Drops the file playing so far and prepares this one; the prepared listener is told when it
     * can start.
     */
    public void setVideoPath(String path) {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion is reported as a stop before the caller's own completion listener
                // runs.
                notifyState(false);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setLooping(mLooping);
            // If there is no surface yet, the display is attached later in surfaceCreated.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // Returns at once; start() stays a no-op until the prepared callback sets mPrepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            //文件无法播放
            LogUtil.logError("VideoView setVideoPath " + path, e);
        }
    }

    public boolean isPlaying() {
        // mPrepared is checked first, so this returns false without touching the player before
        // preparation or after release.
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
            notifyState(true);
        }
    }

    public void pause() {
        if (mPrepared) {
            mMediaPlayer.pause();
            notifyState(false);
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    private void notifyState(boolean isPlaying) {
        if (mOnPlayStateListener != null) {
            mOnPlayStateListener.onStateChanged(isPlaying);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder keeps a later setVideoPath from attaching a destroyed surface.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //离开页面时释放播放器
        release();
        super.onDetachedFromWindow();
    }
}
