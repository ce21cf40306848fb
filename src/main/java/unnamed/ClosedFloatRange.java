package unnamed;

/**
 * An inclusive float range. It is empty when start is greater than end, and a NaN endpoint also
 * makes it empty because <= is then false.
 */
public final class ClosedFloatRange implements ClosedComparableRange {
    public final float start;
    public final float endInclusive;

    public ClosedFloatRange(float start, float endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }

    @Override
    public boolean isEmpty() {
        return !lessThanOrEquals(this.start, this.endInclusive);
    }

    public boolean lessThanOrEquals(float first, float second) {
        return first <= second;
    }

    @Override
    public Float getEndInclusive() {
        return Float.valueOf(this.endInclusive);
    }

    @Override
    public Float getStart() {
        return Float.valueOf(this.start);
    }

    @Override
    public boolean lessThanOrEquals(Comparable first, Comparable second) {
        return lessThanOrEquals(((Number) first).floatValue(), ((Number) second).floatValue());
    }

    public boolean containsFloat(float value) {
        return value >= this.start && value <= this.endInclusive;
    }

    @Override
    public boolean contains(Comparable value) {
        return containsFloat(((Number) value).floatValue());
    }

    /**
     * All empty ranges are equal to one another, so 2..1 equals 5..3, and hashCode returns -1 for
     * each of them to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClosedFloatRange) {
            if (!isEmpty() || !((ClosedFloatRange) obj).isEmpty()) {
                ClosedFloatRange other = (ClosedFloatRange) obj;
                return this.start == other.start && this.endInclusive == other.endInclusive;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (Float.hashCode(this.start) * 31) + Float.hashCode(this.endInclusive);
    }

    @Override
    public String toString() {
        return this.start + ".." + this.endInclusive;
    }
}
