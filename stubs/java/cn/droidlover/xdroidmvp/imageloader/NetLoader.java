// Stand-in for the XDroidMVP library (not served): the loader behind ILFactory. It shows the
// placeholder, then reads the image over HTTP (or from a file path) off the main thread and sets it
// on the main thread.
package cn.droidlover.xdroidmvp.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NetLoader implements ILoader {

    /**
     * One thread, so loads finish in the order they were asked for and the last image asked for a
     * view is the one it ends up showing.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadNet(final ImageView target, final String url, Options options) {
        target.setImageResource(options.loadingResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode(url);
                } catch (Exception e) {
                    Log.w("ILoader", "load failed: " + url, e);
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) throws Exception {
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
