/*
 * Builds a Comparator from key-extracting functions: compareBy captures the selector array in a
 * lambda that sends each comparison through compareWithSelectors to compareBySelectors.
 * compareBySelectors applies the selectors in order and stops at the first key pair that differs,
 * and compareNullable places a null key before any non-null one.
 */
package unnamed;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

public abstract class ComparatorsKt {
    public static final int compareWithSelectors(Function1[] selectors, Object a, Object b) {
        return compareBySelectors(a, b, selectors);
    }

    public static Comparator compareBy(final Function1... selectors) {
        selectors.getClass();
        // An empty selector array is passed to Requirements.fail instead of producing a
        // comparator.
        if (selectors.length > 0) {
            return (first, second) -> ComparatorsKt.compareWithSelectors(selectors, first, second);
        }
        Requirements.fail("Failed requirement.");
        return null;
    }

    public static final int compareBySelectors(Object a, Object b, Function1[] selectors) {
        int length = selectors.length;
        int result = 0;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            // Each selector runs on both values on every comparison; with keys (age, name), ages
            // 30 and 30 tie, so the names decide.
            int comparison = compareNullable((Comparable) selectors[i].invoke(a), (Comparable) selectors[i].invoke(b));
            if (comparison != 0) {
                result = comparison;
                break;
            }
            i++;
        }
        return result;
    }

    public static int compareNullable(Comparable a, Comparable b) {
        // Two nulls tie at 0, and (null, "a") gives -1.
        if (a == null) {
            if (b == null) {
                return 0;
            }
            return -1;
        } else if (b == null) {
            return 1;
        } else {
            return a.compareTo(b);
        }
    }
}
