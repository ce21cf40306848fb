/*
 * Returns new insertion-ordered sets built from an input set plus extra elements, leaving the
 * input unchanged; duplicates collapse as in any Set.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetsKt extends SetHelper {
    public static Set plusAll(Set set, Iterable elements) {
        set.getClass();
        elements.getClass();
        Number sizeOrNull = IterablesKt.sizeOrNull(elements);
        // When sizeOrNull gives a number, it is added to the set size (3 + 4 = 7); on null, the
        // estimate is twice the set size.
        int initialCapacity = sizeOrNull != null ? sizeOrNull.intValue() + set.size() : set.size() * 2;
        int capacity = CapacityHelper.mapCapacity(initialCapacity);
        Set result = new LinkedHashSet<>(capacity);
        result.addAll(set);
        CollectionAdditions.addAll(result, elements);
        return result;
    }

    public static Set plusElement(Set set, Object element) {
        set.getClass();
        int capacity = CapacityHelper.mapCapacity(set.size() + 1);
        Set result = new LinkedHashSet<>(capacity);
        result.addAll(set);
        result.add(element);
        return result;
    }
}
