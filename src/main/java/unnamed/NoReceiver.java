package unnamed;

import kotlin.jvm.internal.CallableReference;

/** The marker of a reference without a bound receiver: the stdlib's own. */
public final class NoReceiver {
    public static final Object NO_RECEIVER = CallableReference.NO_RECEIVER;
}
