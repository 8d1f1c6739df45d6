package com.zenrelin.ocamera.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

    /**
     * The full stack trace of the throwable, as printStackTrace would print it.
     */
    public static String getExceptionInfo(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }
}
