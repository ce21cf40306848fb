package biz.dalrilor.adn.ads;

import java.util.HashMap;
import java.util.Map;

/** Sensor readings taken while a user interacted with an ad, by sensor slot (1 shake, 4 rotation). */
public final class SensorRecords {
    private SensorRecords() {
    }

    public static class SensorData {
        private final Map<Integer, SensorReading> readings = new HashMap<>();

        public SensorReading get(int slot) {
            return readings.get(slot);
        }

        public SensorData put(int slot, SensorReading reading) {
            readings.put(slot, reading);
            return this;
        }
    }

    public static class SensorReading {
        public final float x;
        public final float y;
        public final float z;

        public SensorReading(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /** "X", "Y" or "Z" for one axis; "XYZ" for the length of all three. */
        public double getValue(String axes) {
            switch (axes) {
                case "X":
                    return x;
                case "Y":
                    return y;
                case "Z":
                    return z;
                default:
                    return Math.sqrt(x * x + y * y + z * z);
            }
        }
    }
}
