// Stand-in for the XDroidMVP library (not served): loads an image from a URL or a file path into an
// ImageView.
package cn.droidlover.xdroidmvp.imageloader;

import android.widget.ImageView;

public interface ILoader {

    void loadNet(ImageView target, String url, Options options);

    class Options {

        final int loadingResId;

        private Options(int loadingResId) {
            this.loadingResId = loadingResId;
        }

        public static Options defaultOptions(int loadingResId) {
            return new Options(loadingResId);
        }
    }
}
