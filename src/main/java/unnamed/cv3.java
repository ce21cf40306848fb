package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

/** The int system property FlowTransforms reads: b(name, default, min, max), as kotlinx.coroutines reads its own. */
public final class cv3 {
    public static int b(String propertyName, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }
}
