package unnamed;

/**
 * This interface has a single abstract method, so lambdas and method references can implement it.
 */
public interface x51 {
    Object collect(y51 collector, hj0 continuation);
}
