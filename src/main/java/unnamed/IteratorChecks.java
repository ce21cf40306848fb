package unnamed;

import java.util.NoSuchElementException;

/** An iterator asked past its end, as UByteArray's reports it. */
public final class IteratorChecks {
    public static void throwIndexOverflow(String index) {
        throw new NoSuchElementException(index);
    }
}
