/*
 * Runs two-argument coroutine blocks and turns their outcome into a returned value, a suspension
 * marker or a thrown exception. startCoroutine runs a new block under its completion's thread
 * context and reports success or failure through resumeWith. runCoroutine runs a block inside an
 * existing ScopedCoroutine, completes that coroutine through tryMakeCompleting, then unboxes or
 * rethrows the final state. The Strict and Safe entry points differ only in how a ChildException
 * raised by that same coroutine is treated, which isNotCancellation decides.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineRunnerKt {
    public static final boolean isNotCancellation(ScopedCoroutine coroutine, Throwable cause) {
        // Returns true unless the cause is a ChildException whose coroutine field is this very
        // coroutine, compared by reference.
        return !(cause instanceof ChildException) || ((ChildException) cause).coroutine != coroutine;
    }

    public static final Object runCoroutineStrict(ScopedCoroutine coroutine, Object receiver, Function2 block) {
        return runCoroutine(coroutine, true, receiver, block);
    }

    public static final Object runCoroutineSafe(ScopedCoroutine coroutine, Object receiver, Function2 block) {
        return runCoroutine(coroutine, false, receiver, block);
    }

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = probeCompletion.getContext();
            Object oldState = ThreadContext.updateThreadContext(context, null);
            try {
                DebugProbesKt.probeCoroutineResumed(probeCompletion);
                if (block instanceof CompiledContinuation) {
                    // A CompiledContinuation block is invoked directly with the receiver and
                    // continuation; any other block goes through startUninterceptedOrReturn.
                    result = ((Function2) FunctionCast.castFunction(block, 2)).invoke(receiver, probeCompletion);
                } else {
                    result = CoroutineStarter.startUninterceptedOrReturn(block, receiver, probeCompletion);
                }
            } finally {
                // Restoring in finally resets the thread context even when the block throws.
                ThreadContext.restoreThreadContext(context, oldState);
            }
        } catch (Throwable th) {
            // A WrappedException is unwrapped, so the completion receives the underlying cause and
            // not the wrapper.
            Throwable unwrapped = th instanceof WrappedException ? th.getCause() : th;
            Result.Companion companion = Result.Companion;
            probeCompletion.resumeWith(Result.b(ResultKt.createFailure(unwrapped)));
            return;
        }
        // On the suspended marker nothing is resumed here; any other value is delivered to the
        // completion as a success.
        if (result != SuspensionMarker.getCoroutineSuspended()) {
            probeCompletion.resumeWith(Result.b(result));
        }
    }

    public static final Object runCoroutine(ScopedCoroutine coroutine, boolean handleCancellation, Object receiver, Function2 block) {
        try {
            Object result;
            try {
                // Lets the checked catch clause below compile.
                if (false) {
                    throw (WrappedException) null;
                }
                result = block instanceof CompiledContinuation ? ((Function2) FunctionCast.castFunction(block, 2)).invoke(receiver, coroutine) : CoroutineStarter.startUninterceptedOrReturn(block, receiver, coroutine);
            } catch (WrappedException th) {
                failCoroutine(coroutine, th);
                Debug.logDebug();
                return null;
            } catch (Throwable th2) {
                // Any other throwable becomes a CompletedExceptionally result, so it passes
                // through tryMakeCompleting like a normal outcome.
                result = new CompletedExceptionally(th2, false, 2, null);
            }
            if (result == SuspensionMarker.getCoroutineSuspended()) {
                return SuspensionMarker.getCoroutineSuspended();
            }
            Object state = coroutine.tryMakeCompleting(result);
            // A RETRY state is reported to the caller as a suspension, the same as a suspended
            // block.
            if (state == ResultHolder.RETRY) {
                return SuspensionMarker.getCoroutineSuspended();
            }
            coroutine.afterCompletion();
            if (state instanceof CompletedExceptionally) {
                // With handleCancellation true (runCoroutineStrict), every exceptional state is
                // rethrown. With false, a ChildException from this coroutine is suppressed: the
                // block's own failure cause is thrown if its result was exceptional, and otherwise
                // its normal result is returned.
                if (handleCancellation || isNotCancellation(coroutine, ((CompletedExceptionally) state).cause)) {
                    throw ((CompletedExceptionally) state).cause;
                }
                if (result instanceof CompletedExceptionally) {
                    throw ((CompletedExceptionally) result).cause;
                }
            } else {
                result = ResultHolder.unboxState(state);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final Void failCoroutine(ScopedCoroutine coroutine, WrappedException th) throws Throwable {
        // The state is recorded as failed with the unwrapped cause before that cause propagates.
        coroutine.setState(new CompletedExceptionally(th.getCause(), false, 2, null));
        throw th.getCause();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
