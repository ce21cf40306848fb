/*
 * A channel-backed flow whose producer runs a stored two-argument block with the ProducerScope and
 * the continuation. collectTo hands off to collectBlock, so subclasses supply only the block and
 * the context, capacity and overflow policy that go to ChannelFlow.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

public abstract class BlockChannelFlow<T> extends ChannelFlow<T> {
    /**
     * Called once for each collectTo, with the scope first and the continuation second.
     */
    public final Function2 block;

    public BlockChannelFlow(Function2 block, CoroutineContext context, int capacity, BufferOverflow overflow) {
        super(context, capacity, overflow);
        this.block = block;
    }

    /**
     * A result equal to COROUTINE_SUSPENDED is returned as it is. Any other result from the block is
     * replaced by Unit.
     */
    public static Object collectBlock(BlockChannelFlow builder, ProducerScope scope, Continuation continuation) {
        Object result = builder.block.invoke(scope, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    protected Object collectTo(ProducerScope scope, Continuation continuation) {
        return collectBlock(this, scope, continuation);
    }

    @Override
    public String toString() {
        // Puts the block before the base description, so a log line shows both what runs and how
        // it is buffered.
        return "block[" + this.block + "] -> " + super.toString();
    }
}
