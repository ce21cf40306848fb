package xyz.calretra.common.v2.tool.collection;

import java.util.List;

/** Finds items in lists. */
public final class CollectionFetch {
    private CollectionFetch() {
    }

    /** The first item that matches, or null (also for a null list). */
    public static <T, C> T fetchFirstFromList(List<T> list, C condition, ICollectionFetchCompare<T, C> compare) {
        if (list != null) {
            for (T item : list) {
                if (compare.fetch(item, condition)) {
                    return item;
                }
            }
        }
        return null;
    }
}
