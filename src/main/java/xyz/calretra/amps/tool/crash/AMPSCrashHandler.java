package xyz.calretra.amps.tool.crash;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.crash.AMPSCrashRequestModel;

/**
 * Keeps the crashes whose stack passes through the SDK's packages, so that the next start reports
 * them; the app's own handler still gets every crash.
 */
public class AMPSCrashHandler {
    private static final AMPSCrashHandler INSTANCE = new AMPSCrashHandler();
    private static final String PREFS = "amps_crash";
    private static final String KEY = "crashes";
    private boolean installed;

    public static AMPSCrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            if (trace.toString().contains("xyz.calretra.")) {
                keep(trace.toString(), thread.getName());
            }
            if (hostHandler != null) {
                hostHandler.uncaughtException(thread, error);
            }
        });
    }

    private synchronized void keep(String exception, String affiliated) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        try {
            JSONArray crashes = new JSONArray(prefs.getString(KEY, "[]"));
            crashes.put(new JSONObject().put("exception", exception).put("affiliated", affiliated).put("time", System.currentTimeMillis()));
            prefs.edit().putString(KEY, crashes.toString()).commit();
        } catch (JSONException e) {
            prefs.edit().remove(KEY).commit();
        }
    }

    /** The crashes kept so far; they are handed out once. */
    public synchronized List<AMPSCrashRequestModel> getCrashData() {
        List<AMPSCrashRequestModel> crashData = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return crashData;
        }
        try {
            JSONArray crashes = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < crashes.length(); i++) {
                JSONObject crash = crashes.getJSONObject(i);
                crashData.add(new AMPSCrashRequestModel(crash.optString("exception"), crash.optString("affiliated"), crash.optLong("time")));
            }
        } catch (JSONException e) {
            crashData.clear();
        }
        prefs.edit().remove(KEY).apply();
        return crashData;
    }

    private static SharedPreferences prefs() {
        Context context = AMPSSDKManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
