package xyz.calretra.common.v2.model;

/** A model that can hand out an independent copy of itself. */
public interface IDeepCopyModel<T> {
    T deepCopy();
}
