package xyz.calretra.common.v2.tool.roll;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** Sampling that is stable per key: a key is in when its CRC32 falls below the rate. */
public final class RandomProbability {
    private RandomProbability() {
    }

    public static boolean rollByCRCString(double rate, String key) {
        CRC32 crc = new CRC32();
        crc.update((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return crc.getValue() % 10000 < rate * 10000;
    }
}
