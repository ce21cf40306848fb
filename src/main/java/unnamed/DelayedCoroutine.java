/*
 * A ScopedCoroutine that, when run as a Runnable, resumes itself with the result of
 * DelayRunner.delay for its stored timeMillis.
 */
package unnamed;

public final class DelayedCoroutine extends ScopedCoroutine implements Runnable {
    public final long timeMillis;

    public DelayedCoroutine(long timeMillis, Continuation uCont) {
        super(uCont.getContext(), uCont);
        this.timeMillis = timeMillis;
    }

    @Override
    public String nameString() {
        // A timeMillis of 500 appends "(timeMillis=500)" to the parent's name.
        return super.nameString() + "(timeMillis=" + this.timeMillis + ")";
    }

    @Override
    public void run() {
        CoroutineScopeHandle scope = CoroutineHelper.scopeHandle(getContext());
        ContextCheck.check(getContext().get(ContextKey.KEY));
        resumeCoroutine(DelayRunner.delay(this.timeMillis, scope, this, null));
    }
}
