// Stand-in for the VCamera recorder library (not served): the recorder's listener types.
package com.yixia.camera;

public interface MediaRecorder {

    interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    interface OnPreparedListener {
        void onPrepared();
    }
}
