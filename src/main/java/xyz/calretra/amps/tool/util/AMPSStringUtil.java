package xyz.calretra.amps.tool.util;

import java.util.UUID;

public class AMPSStringUtil {
    /** A fresh 32-digit hex id for one request. */
    public static String createRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
