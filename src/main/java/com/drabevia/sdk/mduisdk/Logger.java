package com.drabevia.sdk.mduisdk;

/** Whether the current CPA task is being watched (set when a CPA task opens or downloads its app). */
public class Logger {
    public static boolean cpaMonitorEnabled;
}
