package unnamed;

import kotlin.collections.CollectionsKt;

/** The size of an Iterable when it is a Collection, else null, as SetsKt asks for it. */
public final class IterablesKt {
    public static Integer sizeOrNull(Iterable elements) {
        return CollectionsKt.collectionSizeOrNull(elements);
    }
}
