package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

/** The int system property FlowTransforms reads (name, default, min, max), as kotlinx.coroutines reads its own. */
public final class SystemProps {
    public static int systemProp(String propertyName, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt.systemProp(propertyName, defaultValue, minValue, maxValue);
    }
}
