/*
 * Returns a random float slightly above a positive value, at most five percent higher.
 */
package biz.dalrilor.adn.ads;

import java.util.Random;

public class FloatJitter {
    public static final Random random = new Random();

    public static float jitter(float value) {
        float maxValue = value * 1.05f;
        // For value 100, maxValue is 105 and 1 - nextFloat() lies in (0, 1], so result falls in
        // (100, 105].
        float result = (1.0f - random.nextFloat()) * (maxValue - value) + value;
        if (result <= value) {
            return value + Float.MIN_NORMAL;
        }
        if (result > maxValue) {
            return maxValue;
        }
        return result;
    }

}
