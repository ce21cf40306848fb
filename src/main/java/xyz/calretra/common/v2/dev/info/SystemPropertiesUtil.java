/*
 * Reads Android system properties through reflection on android.os.SystemProperties. The method
 * handles are looked up once, when InstanceHolder is first touched and builds the singleton. get
 * and getLong then invoke the cached static methods, and return the caller's default if lookup
 * failed, the call threw, or the result was null.
 */
package xyz.calretra.common.v2.dev.info;

import java.lang.reflect.Method;

import unnamed.ErrorReporter;

/**
 * 系统属性工具类
 */
public final class SystemPropertiesUtil {
    /**
     * Key of the build-time property, stored in seconds since the epoch.
     */
    public static final String PROP_UTC = "ro.build.date.utc";
    private Method sysPropGet;
    private Method sysPropGetLong;

    private SystemPropertiesUtil() {
        // Only the holder may construct the instance; a second construction after it exists is
        // reported and then throws a NullPointerException through throw null.
        if (InstanceHolder.instance != null) {
            ErrorReporter.report("Singleton ...");
            throw null;
        }
        this.initMethod();
    }

    public static String get(String prop, String defaultValue) {
        Object returnValue = null;
        try {
            if (SystemPropertiesUtil.InstanceHolder.instance.sysPropGet != null) {
                // The target is null because SystemProperties.get is static; any Throwable,
                // including a failed reflective call, falls through to the default.
                returnValue = SystemPropertiesUtil.InstanceHolder.instance.sysPropGet.invoke(null, prop, defaultValue);
            }
        } catch (Throwable ignore) {}
        if (null == returnValue) {
            return defaultValue;
        }
        return returnValue.toString();
    }

    public static long getLong(String prop, long defaultValue) {
        Long returnValue = null;
        try {
            if (SystemPropertiesUtil.InstanceHolder.instance.sysPropGetLong != null) {
                // invoke returns a boxed Long; a ClassCastException here is caught like any other
                // failure.
                returnValue = (Long) SystemPropertiesUtil.InstanceHolder.instance.sysPropGetLong.invoke(null, prop, defaultValue);
            }
        } catch (Throwable ignore) {}
        if (null == returnValue) {
            return defaultValue;
        }
        return returnValue;
    }

    private void initMethod() {
        try {
            final Method[] methods = Class.forName("android.os.SystemProperties").getMethods();
            // For get, only the two-argument overload is kept; for getLong, the last one that
            // getMethods lists is the one kept.
            for (final Method method : methods) {
                final String name = method.getName();
                if (name.equals("getLong")) {
                    this.sysPropGetLong = method;
                } else if (name.equals("get") && method.getParameterTypes().length == 2) {
                    this.sysPropGet = method;
                }
            }
        } catch (Throwable ignore) {}
    }

    public static class InstanceHolder {
        /**
         * Class initialization creates the instance on first access to InstanceHolder, and the
         * JVM's class-initialization rules make that creation happen only once, even across
         * threads.
         */
        private static SystemPropertiesUtil instance = new SystemPropertiesUtil();

        private InstanceHolder() {
        }
    }
}
