package xyz.calretra.common.v2.conn;

/** Base of the SDK's response callbacks. */
public abstract class AbsHttpResponseCallback implements IBaseHttpResponseCallback {
}
