package unnamed;

/**
 * An inclusive float range. It is empty when start is greater than end, and a NaN endpoint also
 * makes it empty because <= is then false.
 */
public final class x30 implements y30 {
    public final float a;
    public final float b;

    public x30(float start, float endInclusive) {
        this.a = start;
        this.b = endInclusive;
    }

    @Override
    public boolean isEmpty() {
        return !e(this.a, this.b);
    }

    public boolean e(float first, float second) {
        return first <= second;
    }

    @Override
    public Float getEndInclusive() {
        return Float.valueOf(this.b);
    }

    @Override
    public Float getStart() {
        return Float.valueOf(this.a);
    }

    @Override
    public boolean a(Comparable first, Comparable second) {
        return e(((Number) first).floatValue(), ((Number) second).floatValue());
    }

    public boolean b(float value) {
        return value >= this.a && value <= this.b;
    }

    @Override
    public boolean contains(Comparable value) {
        return b(((Number) value).floatValue());
    }

    /**
     * All empty ranges are equal to one another, so 2..1 equals 5..3, and hashCode returns -1 for
     * each of them to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof x30) {
            if (!isEmpty() || !((x30) obj).isEmpty()) {
                x30 other = (x30) obj;
                return this.a == other.a && this.b == other.b;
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
        return (Float.hashCode(this.a) * 31) + Float.hashCode(this.b);
    }

    @Override
    public String toString() {
        return this.a + ".." + this.b;
    }
}
