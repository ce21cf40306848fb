/*
 * Declares one collect method that takes a FlowCollector and a Continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public interface x51 {
    Object collect(FlowCollector collector, Continuation continuation);
}
