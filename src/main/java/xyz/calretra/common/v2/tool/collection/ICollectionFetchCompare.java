package xyz.calretra.common.v2.tool.collection;

/** Tells whether an item matches a condition. */
public interface ICollectionFetchCompare<T, C> {
    boolean fetch(T item, C condition);
}
