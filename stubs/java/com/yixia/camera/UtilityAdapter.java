// Stand-in for the VCamera recorder library's ffmpeg runner (not served): it reads the command line,
// copies the first input ("-i IN") to the output (the last word) and applies no filter.
package com.yixia.camera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilityAdapter {

    /**
     * @return 0 when the output was written, 1 when the input is missing or the copy failed
     */
    public static int FFmpegRun(String tag, String cmd) {
        String[] args = cmd.trim().split("\\s+");
        String input = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) {
                input = unquote(args[i + 1]);
                break;
            }
        }
        String output = unquote(args[args.length - 1]);
        if (input == null || !new File(input).isFile()) {
            return 1;
        }
        try {
            InputStream in = new FileInputStream(input);
            try {
                OutputStream out = new FileOutputStream(output);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 1;
        }
        return 0;
    }

    private static String unquote(String arg) {
        return arg.replace("\"", "");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
