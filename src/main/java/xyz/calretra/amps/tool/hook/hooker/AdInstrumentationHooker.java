/*
 * Intercepts activity launches in this process so that AdClickAuditor can check each launched
 * intent before the real launch goes ahead. installGlobalHook reads the current ActivityThread by
 * reflection and wraps its Instrumentation in this class. It also swaps the mInstrumentation field
 * of every activity already running, so launches from either path pass through here. Each
 * execStartActivity or execStartActivities override first audits the intent, then calls the
 * wrapped Instrumentation's hidden method by reflection and rethrows exceptions raised by the
 * launch itself. The two Activity-target hidden methods are looked up once in the static block,
 * and installGlobalHook refuses to install unless the single-activity one was found.
 */
package xyz.calretra.amps.tool.hook.hooker;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import unnamed.ErrorReporter;
import unnamed.Rethrow;

import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.hook.AdClickAuditor;

/**
 * 继承Instrumentation，通过反射缓存实现Activity启动拦截
 */
public final class AdInstrumentationHooker extends Instrumentation {

    private static final String TAG = "amps_InstHooker";

    /**
     * Found once in the static initializer and null if the lookup failed; in that case
     * installGlobalHook returns false and execStartActivity only reports the miss.
     */
    private static Method sExecStartActivity_Activity;
    private static Method sExecStartActivities;
    /**
     * Set after a successful install, or when a hooker is already in place, and never reset; later
     * calls return true without looking at ActivityThread again.
     */
    private static boolean sInstalled = false;

    /**
     * The Instrumentation that ActivityThread held at install time; each intercepted launch is
     * forwarded to it.
     */
    private final Instrumentation mBase;

    static {
        // Each lookup has its own try, so failing to find one method still leaves the other
        // cached.
        try {
            Class<?>[] params2 = new Class<?>[]{
                    Context.class, IBinder.class, IBinder.class,
                    Activity.class, Intent.class, int.class, Bundle.class
            };
            sExecStartActivity_Activity = Instrumentation.class
                    .getDeclaredMethod("execStartActivity", params2);
            sExecStartActivity_Activity.setAccessible(true);
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "static init: failed to cache execStartActivity(Activity): " + t.getMessage());
        }

        try {
            Class<?>[] params3 = new Class<?>[]{
                    Context.class, IBinder.class, IBinder.class,
                    Activity.class, Intent[].class, Bundle.class
            };
            sExecStartActivities = Instrumentation.class
                    .getDeclaredMethod("execStartActivities", params3);
            sExecStartActivities.setAccessible(true);
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "static init: failed to cache execStartActivities: " + t.getMessage());
        }
    }

    public AdInstrumentationHooker(Instrumentation base) {
        this.mBase = base;
    }

    @Override
    public void execStartActivities(Context who, IBinder contextThread, IBinder token,
                                    Activity target, Intent[] intents, Bundle options) {
        // Only the last intent is audited, since in a startActivities batch the last intent is the
        // activity that ends up in front; a null or empty array is forwarded unaudited.
        if (intents != null && intents.length > 0) {
            auditIntent(intents[intents.length - 1], "Activities");
        }
        // With no cached method, nothing is started and the miss is only reported.
        if (sExecStartActivities != null) {
            try {
                sExecStartActivities.invoke(mBase, who, contextThread, token, target, intents, options);
            } catch (InvocationTargetException e) {
                // The exception thrown inside the real launch, for example
                // ActivityNotFoundException, reaches the caller as itself when unchecked, as it
                // would without the hook.
                throwRuntime(e.getTargetException());
            } catch (Throwable e) {
                // A reflection failure is logged and passed to Rethrow.unchecked. No activity is started.
                AMPSLogUtil.e(TAG, "execStartActivities: reflection failed, rethrow: " + e.getClass().getName() + ": " + e.getMessage());
                Rethrow.unchecked("AdInstrumentationHooker: execStartActivities invoke failed", e);
            }
        } else {
            ErrorReporter.report("AdInstrumentationHooker: execStartActivities method cache is null");
        }
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode,
                                            Bundle options) {
        auditIntent(intent, "Activity");
        if (sExecStartActivity_Activity != null) {
            try {
                return (ActivityResult) sExecStartActivity_Activity.invoke(mBase, who, contextThread, token,
                        target, intent, requestCode, options);
            } catch (InvocationTargetException e) {
                throwRuntime(e.getTargetException());
                // Never reached, because throwRuntime always throws; Java just cannot see that.
                return null;
            } catch (Throwable e) {
                AMPSLogUtil.e(TAG, "execStartActivity(Activity): reflection failed, rethrow: " + e.getClass().getName() + ": " + e.getMessage());
                Rethrow.unchecked("AdInstrumentationHooker: execStartActivity invoke failed", e);
                return null;
            }
        }
        // Reached only when the cache is null: the launch is skipped and null is returned as the
        // result.
        ErrorReporter.report("AdInstrumentationHooker: execStartActivity method cache is null");
        return null;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            String target, Intent intent, int requestCode,
                                            Bundle options) {
        auditIntent(intent, "Activity");
        // The String-target overloads are not cached, so forwardStart looks the method up again on
        // every call.
        return forwardStart(new Class<?>[]{Context.class, IBinder.class, IBinder.class, String.class,
                Intent.class, int.class, Bundle.class}, who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            String target, Intent intent, int requestCode,
                                            Bundle options, UserHandle user) {
        auditIntent(intent, "Activity");
        return forwardStart(new Class<?>[]{Context.class, IBinder.class, IBinder.class, String.class,
                Intent.class, int.class, Bundle.class, UserHandle.class},
                who, contextThread, token, target, intent, requestCode, options, user);
    }

    /**
     * Finds execStartActivity with the given parameter types on Instrumentation and invokes it on
     * mBase; args must follow types in order. A missing overload raises NoSuchMethodException,
     * which takes the Throwable branch to Rethrow.unchecked.
     */
    private ActivityResult forwardStart(Class<?>[] types, Object... args) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("execStartActivity", types);
            m.setAccessible(true);
            return (ActivityResult) m.invoke(mBase, args);
        } catch (InvocationTargetException e) {
            throwRuntime(e.getTargetException());
            return null;
        } catch (Throwable e) {
            AMPSLogUtil.e(TAG, "execStartActivity: reflection failed, rethrow: " + e.getClass().getName() + ": " + e.getMessage());
            Rethrow.unchecked("AdInstrumentationHooker: execStartActivity invoke failed", e);
            return null;
        }
    }

    /**
     * Does nothing when no listener is registered. If the last touch down recorded a session id,
     * the intent is checked against that session; otherwise it is checked generically with
     * "Instrumentation" as its source. Errors are logged and swallowed, so auditing never stops
     * the launch.
     */
    private void auditIntent(Intent intent, String methodName) {
        if (intent == null || !AdClickAuditor.hasRegistrations()) {
            return;
        }
        try {
            String sessionId = AdClickAuditor.getTouchedSessionId();
            if (sessionId != null) {
                AdClickAuditor.checkAndNotifyWithSession(intent, sessionId);
            } else {
                AdClickAuditor.checkAndNotify(intent, "Instrumentation");
            }
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "auditIntent: error: " + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    /**
     * 安装全局Hook：替换ActivityThread中的mInstrumentation
     *
     * @return 安装是否成功
     */
    public static boolean installGlobalHook() {
        if (sInstalled) {
            return true;
        }
        // Without the cached method, single-activity launches could not be forwarded, so the hook
        // is not installed.
        if (sExecStartActivity_Activity == null) {
            AMPSLogUtil.e(TAG, "installGlobalHook: ABORT, execStartActivity method not cached, refusing to install hook");
            return false;
        }
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Field currentField = atClass.getDeclaredField("sCurrentActivityThread");
            currentField.setAccessible(true);
            // sCurrentActivityThread is static, so get(null) reads it; it is null until an
            // ActivityThread has been attached.
            Object at = currentField.get(null);
            if (at == null) {
                AMPSLogUtil.e(TAG, "installGlobalHook: ActivityThread.sCurrentActivityThread is null");
                return false;
            }
            Field instField = atClass.getDeclaredField("mInstrumentation");
            instField.setAccessible(true);
            Instrumentation original = (Instrumentation) instField.get(at);

            // 检测已安装
            if (original instanceof AdInstrumentationHooker) {
                // The hook is already the top-level Instrumentation, so the flag is set without
                // wrapping it a second time.
                sInstalled = true;
                return true;
            }

            // 检测是否已被第三方Instrumentation包装在链中
            if (isAlreadyInChain(original)) {
                // Another wrapper holds a hooker somewhere down its fields, so wrapping again
                // would audit each launch twice.
                sInstalled = true;
                return true;
            }

            // Activities created later take their Instrumentation from ActivityThread, but those
            // already running keep their own reference, so after the field is set they are patched
            // too.
            AdInstrumentationHooker guard = new AdInstrumentationHooker(original);
            instField.set(at, guard);
            patchExistingActivities(guard);
            sInstalled = true;
            return true;
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "installGlobalHook: failed: " + t.getClass().getName() + ": " + t.getMessage());
            return false;
        }
    }

    private static boolean isAlreadyInChain(Instrumentation instrumentation) {
        return isAlreadyInChain(instrumentation, 0);
    }

    /**
     * Depth-limited walk that follows every Instrumentation-typed field of the object's class and
     * its superclasses (stopping below Instrumentation itself) and returns true if any object
     * reached is a hooker. Direct self-reference is skipped; longer cycles such as A to B to A
     * stop when depth passes 8, i.e. after nine levels.
     */
    private static boolean isAlreadyInChain(Instrumentation instrumentation, int depth) {
        if (instrumentation == null || depth > 8) {
            return false;
        }
        if (instrumentation instanceof AdInstrumentationHooker) {
            return true;
        }

        Class<?> current = instrumentation.getClass();
        while (current != null && current != Instrumentation.class) {
            for (Field field : current.getDeclaredFields()) {
                if (Instrumentation.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        // Fields that cannot be read are skipped, and the walk goes on with the
                        // next field.
                        Instrumentation child = (Instrumentation) field.get(instrumentation);
                        if (child != null && child != instrumentation && isAlreadyInChain(child, depth + 1)) {
                            return true;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
            current = current.getSuperclass();
        }
        return false;
    }

    public static boolean isInstalled() {
        return sInstalled;
    }

    /**
     * Goes through each record in ActivityThread.mActivities, reads its activity field and points
     * that Activity's mInstrumentation at guard. A record that fails is skipped on its own, and a
     * failure to reach the map is only logged.
     */
    private static void patchExistingActivities(AdInstrumentationHooker guard) {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Field currentField = atClass.getDeclaredField("sCurrentActivityThread");
            currentField.setAccessible(true);
            Object at = currentField.get(null);
            if (at == null) return;
            Field mActivitiesField = atClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) mActivitiesField.get(at);
            if (map == null) return;
            for (Object record : map.values()) {
                try {
                    Field actField = record.getClass().getDeclaredField("activity");
                    actField.setAccessible(true);
                    Activity activity = (Activity) actField.get(record);
                    if (activity == null) continue;
                    Field miField = Activity.class.getDeclaredField("mInstrumentation");
                    miField.setAccessible(true);
                    Instrumentation cur = (Instrumentation) miField.get(activity);
                    // Activities already holding a hooker keep it; any other Instrumentation,
                    // including a third-party wrapper, is replaced with guard.
                    if (!(cur instanceof AdInstrumentationHooker)) {
                        miField.set(activity, guard);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable t) {
            AMPSLogUtil.e(TAG, "patchExistingActivities: failed: " + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    /**
     * Always throws: RuntimeException and Error are rethrown as they are, and checked exceptions
     * are wrapped in RuntimeException.
     */
    private void throwRuntime(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }
}
