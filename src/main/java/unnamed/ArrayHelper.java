package unnamed;

import java.util.Collection;

import kotlin.jvm.internal.CollectionToArray;

/** Collection.toArray for a collection that has no array of its own, as UByteArray asks: the stdlib's. */
public final class ArrayHelper {
    public static Object[] toArray(Collection collection) {
        return CollectionToArray.toArray(collection);
    }

    public static Object[] toArray(Collection collection, Object[] destination) {
        return CollectionToArray.toArray(collection, destination);
    }
}
