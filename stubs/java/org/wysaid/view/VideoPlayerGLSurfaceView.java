// Stand-in for the wysaid GL video player library (not served): plays the video with
// android.media.MediaPlayer and no GL rendering; a shot is a plain black frame of the view's size.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.IOException;

public class VideoPlayerGLSurfaceView extends GLSurfaceView {

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayCompletionCallback {
        void playComplete(MediaPlayer player);

        boolean playFailed(MediaPlayer player, int what, int extra);
    }

    public interface TakeShotCallback {
        void takeShotOK(Bitmap bmp);
    }

    private MediaPlayer mPlayer;
    // The last video, set up again by onResume after release.
    private Uri mUri;
    private PlayPreparedCallback mPreparedCallback;
    private PlayCompletionCallback mCompletionCallback;

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No GL thread is started, so the surface's events must not reach GLSurfaceView.
        getHolder().removeCallback(this);
    }

    public void setVideoUri(Uri uri, final PlayPreparedCallback preparedCallback,
                            final PlayCompletionCallback completionCallback) {
        release();
        mUri = uri;
        mPreparedCallback = preparedCallback;
        mCompletionCallback = completionCallback;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparedCallback.playPrepared(mp);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completionCallback.playComplete(mp);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return completionCallback.playFailed(mp, what, extra);
            }
        });
        try {
            mPlayer.setDataSource(getContext(), uri);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            completionCallback.playFailed(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setFitFullView(boolean fit) {
        // Nothing is drawn, so there is no frame to fit.
    }

    public void takeShot(final TakeShotCallback callback) {
        final Bitmap bmp;
        if (getWidth() > 0 && getHeight() > 0) {
            bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLACK);
        } else {
            bmp = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.takeShotOK(bmp);
            }
        });
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    // Pause and resume leave GLSurfaceView alone, as it has no GL thread to pause; resume sets the
    // last video up again when its player was released.
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (mPlayer == null && mUri != null) {
            setVideoUri(mUri, mPreparedCallback, mCompletionCallback);
        }
    }
}
