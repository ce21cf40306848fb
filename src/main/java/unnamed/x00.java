package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class x00 extends w00 {
    public final Function2 d;

    public x00(Function2 block, zk0 context, int capacity, jv overflow) {
        super(context, capacity, overflow);
        this.d = block;
    }

    /**
     * A result equal to rj1.e() is returned as it is. Any other result from the block is replaced
     * by ic4.a.
     */
    public static Object o(x00 builder, np2 scope, hj0 continuation) {
        Object result = builder.d.invoke(scope, continuation);
        return result == rj1.e() ? result : ic4.a;
    }

    @Override
    public Object i(np2 scope, hj0 continuation) {
        return o(this, scope, continuation);
    }

    @Override
    public String toString() {
        return "block[" + this.d + "] -> " + super.toString();
    }
}
