/*
 * Static logging facade. Every public method funnels into writeLog with a type code, which picks
 * the Android log level and, for error, business and net messages, also writes the text to a
 * timestamped file under LOG_FOLDER on a background thread. Everything is gated by the IS_SHOW
 * constant; while it is false, no call logs or writes anything.
 */
package com.zenrelin.ocamera.util;

import android.os.Environment;
import android.util.Log;

import com.zenrelin.ocamera.App;

public class LogUtil {
    public static final Boolean IS_SHOW = false;
    public static final String TAG = "ocamera";
    /**
     * Evaluated once at class load, so App.getInstance() must already return the application
     * before LogUtil is first used.
     */
    private static final String LOG_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Android/Data/" + App.getInstance().getPackageName() + "/Log";
    /**
     * Type codes used only as switch cases in writeLog; WEB has no public entry point here.
     */
    public static final int MSG = 251;
    public static final int BUSINESS = 252;
    public static final int NET = 253;
    public static final int WEB = 254;
    public static final int ERROR = 250;

    public static void log(String log) {
        writeLog(MSG, log);
    }

    public static void log(String log, Exception e) {
        writeLog(MSG, log + "\n" + StringUtil.getExceptionInfo(e));
    }

    public static void logBusiness(String log) {
        writeLog(BUSINESS, log);
    }

    public static void logNet(String log) {
        writeLog(NET, log);
    }

    public static void logError(String errorMsg) {
        // Wraps the message in a RuntimeException so it goes through the same stack-trace
        // formatting as logError(tag, throwable).
        logError("", new RuntimeException(errorMsg));
    }

    public static void logError(String tag, Throwable throwable) {
        writeLog(ERROR, tag + "\n" + StringUtil.getExceptionInfo(throwable));
    }

    private static void writeLog(int type, String log) {
        // A null message is logged as an empty string instead of failing on concatenation.
        if (log == null) {
            log = "";
        }
        if (IS_SHOW) {
            String tag = "";
            switch (type) {
                case ERROR:
                    tag = getLogTag() + " - ERROR";
                    Log.e(tag, log);
                    // The file copy gets the same timestamped tag as the logcat line.
                    writeErrorLogToFile(tag + "\n" + log);
                    break;
                case MSG:
                    Log.v(getLogTag(), log);
                    break;
                case BUSINESS:
                    tag = getLogTag() + " - BUSINESS";
                    Log.i(tag, log);
                    writeBusinessLogToFile(tag + "\n" + log);
                    break;
                case NET:
                    tag = getLogTag() + " - NET";
                    printNetLog(tag, log);
                    writeNetLogToFile(tag + "\n" + log);
                    break;
                case WEB:
                    Log.d(getLogTag() + " - WEB", log);
                    break;
            }
        }
    }

    private static String getLogTag() {
        // The timestamp has one-second resolution, as do the file names built below.
        return DateUtil.getCurrentDateTime("yyyyMMddHHmmss") + " == " + TAG;
    }

    private static void writeErrorLogToFile(String log) {
        writeLogToFile(log, "ERROR_" + DateUtil.getCurrentDateTime("yyyyMMddHHmmss") + ".txt");
    }

    private static void writeBusinessLogToFile(String log) {
        writeLogToFile(log, "BUSINESS_" + DateUtil.getCurrentDateTime("yyyyMMddHHmmss") + ".txt");
    }

    private static void writeNetLogToFile(String log) {
        writeLogToFile(log, "NET_" + DateUtil.getCurrentDateTime("yyyyMMddHHmmss") + ".txt");
    }

    // 打印过长的日志时截取
    private static void printNetLog(String tag, String text) {
        // Splits the trimmed text into 4000-character pieces. For example, 9000 characters yield
        // slices 0-4000, 4000-8000 and 8000-9000; empty text logs nothing.
        text = text.trim();
        int index = 0;
        int maxLength = 4000;
        while (index < text.length()) {
            int length = text.length();
            if (length <= index + maxLength) {
                Log.i(tag, text.substring(index));
            } else {
                Log.i(tag, text.substring(index, index + maxLength));
            }
            index += maxLength;
        }
    }

    public static void writeLogToFile(final String content, final String filename) {
        // Each call starts its own thread, so the caller never blocks on file I/O and writes from
        // separate calls are not ordered.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileUtil.writeToFile(content, LOG_FOLDER + "/" + filename);
            }
        }).start();
    }
}
