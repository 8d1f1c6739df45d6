// Stand-in for the VCamera recorder library's ffmpeg helpers (not served): the "transcoder" joins
// the recorded parts' files as they are, and a thumbnail is a plain grey image.
package com.yixia.camera;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.yixia.camera.model.MediaObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFMpegUtils {

    public static boolean videoTranscoding(MediaObject mediaObject, String outPath, int width, boolean mute) {
        boolean hasPart = false;
        try {
            OutputStream out = new FileOutputStream(outPath);
            try {
                for (MediaObject.MediaPart part : mediaObject.getMedaParts()) {
                    if (part.remove) {
                        continue;
                    }
                    InputStream in = new FileInputStream(part.mediaPath);
                    try {
                        UtilityAdapter.copy(in, out);
                    } finally {
                        in.close();
                    }
                    hasPart = true;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return hasPart;
    }

    /**
     * Writes a PNG of the given "WxH" size to outImage.
     */
    public static boolean captureThumbnails(String videoPath, String outImage, String size) {
        String[] wh = size.split("x");
        Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try {
            OutputStream out = new FileOutputStream(outImage);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
