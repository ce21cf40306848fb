/*
 * A wk0 that ignores the bounds and returns the fixed size given at construction. equals and
 * hashCode depend only on that size.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class x0 implements wk0 {
    public final float a;

    public x0(float size) {
        this.a = size;
    }

    @Override
    public float a(RectF bounds) {
        return this.a;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof x0)) {
            return false;
        }
        return this.a == ((x0) obj).a;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.a)});
    }
}
