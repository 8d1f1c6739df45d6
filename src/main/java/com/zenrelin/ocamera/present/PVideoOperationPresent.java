/*
 * Overlays a mask image on a recorded video with ffmpeg and hands the result to the view for
 * sharing. videoCompositing shows a progress dialog, then on an AsyncTask background thread copies
 * the mask PNG chosen by the view's bg_type into a "Theme" cache folder and runs an ffmpeg overlay
 * command that writes to a new MP4 path. When the task finishes it closes the dialog and passes
 * startShareActivity the output path, or null when ffmpeg returned a nonzero code.
 */
package com.zenrelin.ocamera.present;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import cn.droidlover.xdroidmvp.mvp.XPresent;

import com.zenrelin.ocamera.util.FileUtil;
import com.zenrelin.ocamera.util.ResourceUtils;
import com.zenrelin.ocamera.util.SdcardManager;
import com.zenrelin.ocamera.view.VideoOperationActivity;
import com.yixia.camera.UtilityAdapter;

import java.io.File;

@Deprecated
public class PVideoOperationPresent extends XPresent<VideoOperationActivity> {

    //视频合成
    public void videoCompositing(final Context context, final String inPath) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getV().showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String maskPath = getMaskPath(context);
                String outPath = FileUtil.getMP4File().getAbsolutePath();
                // Steps must run in this order: the mask file has to be in place before ffmpeg
                // reads it, and the output path is created before the command that writes to it.
                boolean addFilterResult = addVideoFilter(inPath, maskPath, outPath);
                if (addFilterResult) {
                    return outPath;
                } else {
                    return null;
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(String outputPath) {
                super.onPostExecute(outputPath);
                getV().closeProgressDialog();
                // This runs even when compositing failed, so the view receives null in that case.
                getV().startShareActivity(outputPath);
            }
        }.execute();
    }

    private boolean addVideoFilter(String inputPath, String maskPath, String outputPath) {
        // The command is one string, so a leading space on each path keeps it apart from the
        // option text it is appended to.
        inputPath = " " + inputPath;
        maskPath = " " + maskPath;
        outputPath = " " + outputPath;
        // overlay=W-w sets the mask's x to the video width minus the mask width, with y left at 0,
        // which pins it to the top-right corner; for example, a 720-pixel-wide video and a
        // 200-pixel-wide mask give x = 520.
        String commandStr = "ffmpeg -threads 2 -i" + inputPath + " -i" + maskPath + " -filter_complex overlay=W-w" + outputPath;  //水印起始位置
        int resultCode = UtilityAdapter.FFmpegRun("", commandStr);
        // Only an exit code of 0 counts as success.
        return resultCode == 0;
    }

    private String getMaskPath(Context context) {
        File themeFile = null;
        // The external cache is used only when storage is mounted and SdcardManager also reports
        // it usable; otherwise the app's internal cache holds the mask.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && SdcardManager.isSDCardUsable()) {
            themeFile = new File(context.getExternalCacheDir(), "Theme");
        } else {
            themeFile = new File(context.getCacheDir(), "Theme");
        }
        if (!themeFile.exists()) {
            themeFile.mkdir();
        }
        String fileName = "";
        // Only the black and white background types select a mask file name.
        if (getV().bg_type == VideoOperationActivity.bg_type_black) {
            fileName = "pic_black.png";
        } else if (getV().bg_type == VideoOperationActivity.bg_type_white) {
            fileName = "pic_white.png";
        }
        File maskFile = new File(themeFile, fileName);
        ResourceUtils.copyToSdcard(context, fileName, maskFile.getAbsolutePath());
        return maskFile.getAbsolutePath();
    }
}
