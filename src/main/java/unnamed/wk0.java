package unnamed;

import android.graphics.RectF;

/** A corner size, as x0 implements it: a(bounds) gives the size for those bounds. */
public interface wk0 {
    float a(RectF bounds);
}
