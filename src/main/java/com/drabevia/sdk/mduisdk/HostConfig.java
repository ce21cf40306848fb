package com.drabevia.sdk.mduisdk;

/**
 * The task-wall servers. When the system property stub.host is set, every host is
 * http://&lt;stub.host&gt;:18081 (the stand-in on this machine), also those of the SDK's web pages (host()).
 */
public class HostConfig {
    public static final String API_HOST = host("https://api.mduisdk.example");
    public static final String TEST_API_HOST = host("https://test-api.mduisdk.example");
    public static final String STAGING_API_HOST = host("https://staging-api.mduisdk.example");
    public static final String MONITOR_HOST = host("https://monitor.mduisdk.example");
    public static final String TEST_MONITOR_HOST = host("https://test-monitor.mduisdk.example");
    public static final String DOT_HOST = host("https://dot.mduisdk.example");

    public static String host(String defaultHost) {
        String stubHost = System.getProperty("stub.host");
        return stubHost == null || stubHost.isEmpty() ? defaultHost : "http://" + stubHost + ":18081";
    }
}
