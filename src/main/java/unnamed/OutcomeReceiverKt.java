/*
 * Casts any object to the platform's OutcomeReceiver; a non-null object of another type throws
 * ClassCastException.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverKt {
    public static OutcomeReceiver asOutcomeReceiver(Object receiver) {
        return (OutcomeReceiver) receiver;
    }
}
