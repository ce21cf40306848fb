package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

public abstract class x00<T> extends ChannelFlow<T> {
    public final Function2 d;

    public x00(Function2 block, CoroutineContext context, int capacity, BufferOverflow overflow) {
        super(context, capacity, overflow);
        this.d = block;
    }

    /**
     * A result equal to COROUTINE_SUSPENDED is returned as it is. Any other result from the block is
     * replaced by Unit.
     */
    public static Object o(x00 builder, ProducerScope scope, Continuation continuation) {
        Object result = builder.d.invoke(scope, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    protected Object collectTo(ProducerScope scope, Continuation continuation) {
        return o(this, scope, continuation);
    }

    @Override
    public String toString() {
        return "block[" + this.d + "] -> " + super.toString();
    }
}
