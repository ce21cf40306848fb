package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** Adds every element of an Iterable to a collection, as SetsKt calls it. */
public final class CollectionAdditions {
    public static boolean addAll(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
