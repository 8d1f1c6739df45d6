// Stand-in for the VCamera recorder library (not served): one recording, made of the parts taken
// into its output folder. Gson writes and reads it as JSON.
package com.yixia.camera.model;

import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaObject {

    private String mKey;
    private String mOutputDirectory;
    private List<MediaPart> mMediaList = new ArrayList<>();
    public MediaThemeObject mThemeObject;

    public MediaObject(String key, String outputDirectory) {
        mKey = key;
        mOutputDirectory = outputDirectory;
    }

    public String getOutputDirectory() {
        return mOutputDirectory;
    }

    public String getOutputTempVideoPath() {
        return new File(mOutputDirectory, mKey + ".mp4").getAbsolutePath();
    }

    public String getOutputVideoThumbPath() {
        return new File(mOutputDirectory, mKey + ".jpg").getAbsolutePath();
    }

    public String getObjectFilePath() {
        return new File(mOutputDirectory, mKey + ".obj").getAbsolutePath();
    }

    public List<MediaPart> getMedaParts() {
        return mMediaList;
    }

    public MediaPart getCurrentPart() {
        if (mMediaList.isEmpty()) {
            return null;
        }
        return mMediaList.get(mMediaList.size() - 1);
    }

    /**
     * Total length in milliseconds, counting the part being recorded up to now.
     */
    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    /**
     * Starts a new part at the end of the recording; its file is written by the recorder.
     */
    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.index = mMediaList.size();
        part.mediaPath = new File(mOutputDirectory, mKey + "_" + part.index + ".mp4").getAbsolutePath();
        part.startTime = getDuration();
        part.recordStart = SystemClock.uptimeMillis();
        part.recording = true;
        mMediaList.add(part);
        return part;
    }

    /**
     * Deletes the output folder with every file in it and forgets the parts.
     */
    public void delete() {
        File dir = new File(mOutputDirectory);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
        mMediaList.clear();
    }

    public static class MediaPart {
        public int index;
        public String mediaPath;
        // Times in milliseconds on the recording's timeline: a part starts where the one before ends.
        public int startTime;
        public int endTime;
        public int duration;
        public boolean remove;
        public transient boolean recording;
        private transient long recordStart;

        public int getDuration() {
            return recording ? (int) (SystemClock.uptimeMillis() - recordStart) : duration;
        }

        public void stop() {
            duration = (int) (SystemClock.uptimeMillis() - recordStart);
            endTime = startTime + duration;
            recording = false;
        }
    }
}
