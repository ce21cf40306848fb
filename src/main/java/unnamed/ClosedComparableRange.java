package unnamed;

/** An inclusive range over comparable bounds, as ClosedFloatRange implements it; lessThanOrEquals(first, second) is first <= second. */
public interface ClosedComparableRange {
    boolean isEmpty();

    Comparable getStart();

    Comparable getEndInclusive();

    boolean lessThanOrEquals(Comparable first, Comparable second);

    boolean contains(Comparable value);
}
