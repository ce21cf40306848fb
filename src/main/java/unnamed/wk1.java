/*
 * A static facade over xk1. Each of its fourteen methods passes its arguments unchanged to the xk1
 * method with the same name and returns that method's result, if any. b, e, f and m take two extra
 * arguments, an int mask and an Object marker, which are passed on as well. All behaviour,
 * including the handling of null or already-cancelled inputs, comes from xk1.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class wk1 {
    public static final k80 a(ok1 job) {
        return xk1.a(job);
    }

    public static k80 b(ok1 job, int mask, Object marker) {
        return xk1.b(job, mask, marker);
    }

    public static final void c(zk0 coroutineContext, CancellationException cancellationException) {
        xk1.c(coroutineContext, cancellationException);
    }

    /**
     * The message and cause go to xk1.d in the same order.
     */
    public static final void d(ok1 job, String message, Throwable cause) {
        xk1.d(job, message, cause);
    }

    public static void e(zk0 coroutineContext, CancellationException cancellationException, int mask, Object marker) {
        xk1.e(coroutineContext, cancellationException, mask, marker);
    }

    public static void f(ok1 job, String message, Throwable cause, int mask, Object marker) {
        xk1.f(job, message, cause, mask, marker);
    }

    public static final Object g(ok1 job, hj0 continuation) {
        return xk1.g(job, continuation);
    }

    public static final pv0 h(ok1 job, pv0 handle) {
        return xk1.h(job, handle);
    }

    public static final void i(zk0 coroutineContext) {
        xk1.i(coroutineContext);
    }

    public static final void j(ok1 job) {
        xk1.j(job);
    }

    public static final ok1 k(zk0 coroutineContext) {
        return xk1.k(coroutineContext);
    }

    /**
     * The boolean flag and handler go to xk1.l unchanged, and its pv0 handle is returned.
     */
    public static final pv0 l(ok1 job, boolean flag, yk1 handler) {
        return xk1.l(job, flag, handler);
    }

    public static pv0 m(ok1 job, boolean flag, yk1 handler, int mask, Object marker) {
        return xk1.m(job, flag, handler, mask, marker);
    }

    public static final boolean n(zk0 coroutineContext) {
        return xk1.n(coroutineContext);
    }
}
