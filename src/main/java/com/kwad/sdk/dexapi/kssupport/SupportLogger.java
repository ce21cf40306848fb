/*
 * Debug-only logging helpers: each method checks the constant BuildConfig.isDevelopEnable and does
 * nothing when it is false. Debug and warning lines get the caller's source position appended, and
 * handleException prints the stack trace and passes the throwable to ExceptionReporter.
 */
package com.kwad.sdk.dexapi.kssupport;

import android.util.Log;

import unnamed.ExceptionReporter;

public class SupportLogger {
    private static final boolean DEBUG_ENABLE = BuildConfig.isDevelopEnable;

    public static void d(String tag, String msg) {
        if (DEBUG_ENABLE) {
            Log.d(tag, msg + " " + getCodeHyperlink());
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLE) {
            Log.d(tag, msg + " " + getCodeHyperlink(), tr);
        }
    }

    // Returns the caller's source position as "(File.java:line)"
    private static String getCodeHyperlink() {
        if (!DEBUG_ENABLE) {
            return "";
        }
        StackTraceElement[] elements = new Throwable().getStackTrace();
        final String fileName;
        final int lineNumber;
        if (elements.length > 2) {
            fileName = elements[2].getFileName();
            lineNumber = elements[2].getLineNumber();
        } else {
            fileName = "unknown";
            lineNumber = -1;
        }
        return "(" + fileName + ":" + lineNumber + ")";
    }

    public static void handleException(Throwable e) {
        if (!DEBUG_ENABLE) {
            return;
        }
        printStackTrace(e);
        ExceptionReporter.report(e);
    }

    public static void printStackTrace(Throwable error) {
        if (DEBUG_ENABLE) {
            error.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_ENABLE) {
            Log.w(tag, msg + " " + getCodeHyperlink());
        }
    }

}
