package unnamed;

/** An inclusive range over comparable bounds, as x30 implements it; a(first, second) is first <= second. */
public interface y30 {
    boolean isEmpty();

    Comparable getStart();

    Comparable getEndInclusive();

    boolean a(Comparable first, Comparable second);

    boolean contains(Comparable value);
}
