/*
 * Routes tagged log messages at five levels through one method. When the SDK's debug flag is on,
 * that method writes to Logcat, filtered by a fixed level, and appends a timestamped line to a
 * per-run file. Separately from that flag, it sends messages whose tag matches a filter to a
 * remote URL as a GET query. The static context, logFilter and serverUrl fields are assigned from
 * outside, and remote sending needs them before it does anything. cid, cuid and deviceId are
 * loaded lazily and then cached for later calls.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.PrefKeys;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {
    private static String cid;
    private static String cuid;

    private static Boolean enableFileLog = true;

    /**
     * Level letter that gates Logcat output; 'v' lets every level through to its own Log method.
     */
    private static char logLevel = 'v';

    /**
     * 日志文件夹路径
     */
    private static String logDirPath = "/mdsdk/log";
    /**
     * 日志文件名
     */
    private static String logFileName = "Log.txt";

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

    public static File file;
    private static String deviceId;
    public static Context context;
    public static String logFilter;
    public static String serverUrl;

    private static void logInternal(String tag, String msg, char level) {
        if (AdManager.debugMode) {
            // With logLevel 'v' each level reaches its matching call, and 'i' also passes when
            // logLevel is 'd'. A level that fails its check, such as 'w' when logLevel is 'e',
            // falls through to the final Log.v rather than being dropped.
            if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }

            if (enableFileLog) {
                //写日志
                try {
                    // The level letter is uppercased for the file, so 'd' is written as "D".
                    writeToFile(String.valueOf(level).toUpperCase(), tag, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This runs whether or not debugMode is on. It needs a context, a non-empty filter that
        // equals "*" or contains the tag as a substring, and a non-empty server URL.
        if (context != null && !TextUtils.isEmpty(logFilter) && (logFilter.contains(tag) || logFilter.equals("*")) && !TextUtils.isEmpty(serverUrl)) {
            //打印到远端
            if (TextUtils.isEmpty(cid)) {
                // Each cached value is reloaded only while it is empty, so once a non-empty value
                // is read the lookup is not repeated in this process.
                cid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CID);
            }
            if (TextUtils.isEmpty(cuid)) {
                cuid = PrefsStore.getInstance(context).getDecryptedString(PrefKeys.CUID);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceInfo.getDeviceId(context);
            }
            // Every parameter begins with '&' and the whole string is appended directly to
            // serverUrl, so that URL is expected to already carry a query part. Only msg is
            // URL-encoded; the other values are appended as they are.
            StringBuilder stringbuilder = new StringBuilder().append(("&cid=" + cid)).append(("&cuid=" + cuid)).append((AppUtil.getDeviceIdParamPrefix() + deviceId)).append(("&sdkversion=" + AdManager.sdkVersion)).append(("&tag=" + tag)).append(("&msg=" + URLEncoder.encode(msg)));
            // A null callback makes the request fire-and-forget on the executor.
            HttpUtil.httpGet(serverUrl + stringbuilder, null);
        }
    }

    public static void debug(String tag, String msg) {
        logInternal(tag, msg, 'd');
    }

    public static void error(String tag, String msg) {
        logInternal(tag, msg, 'e');
    }

    public static void info(String tag, String msg) {
        logInternal(tag, msg, 'i');
    }

    public static void verbose(String tag, String msg) {
        logInternal(tag, msg, 'v');
    }

    public static void warn(String tag, String msg) {
        logInternal(tag, msg, 'w');
    }

    /**
     * 打开日志文件并写入日志
     **/
    private static synchronized void writeToFile(String level, String tag, String text) {
        Date date = new Date();
        // The file is chosen on the first write and reused for the rest of the process. Its path
        // is the first external files dir, then /mdsdk/log/<MM-dd>/, then a file named
        // "<yyyy-MM-dd HH:mm>Log.txt".
        if (file == null) {
            //每次运行都新建一个日志文件
            String minuteStr = minuteFormat.format(date);

            File logDir = new File(ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath());
            String dayStr = dayFormat.format(date);
            logDir = new File(logDir + logDirPath + "/" + dayStr);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            file = new File(logDir.toString(), minuteStr + logFileName);

        }

        // Each line has the form "yyyy-MM-dd HH:mm:ss.SSS L/tag: text".
        String message = format.format(date) + " " + level + "/" + tag + ": " + text;

        try {
            // 如果文件不存在，就新建一个
            if (!file.exists()) {
                file.createNewFile();
            }
            // 打开文件并写入日志
            Writer filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            try {
                bufWriter.write(message);
                bufWriter.newLine();
            } finally {
                try {
                    bufWriter.close();
                } finally {
                    filerWriter.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
