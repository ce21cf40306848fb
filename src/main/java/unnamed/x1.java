/*
 * An ft2 subclass that draws floats and bounded ints from the java.util.Random that subclasses
 * supply through d.
 */
package unnamed;

import java.util.Random;

public abstract class x1 extends ft2 {
    public abstract Random d();

    @Override
    public float b() {
        return d().nextFloat();
    }

    @Override
    public int c(int bound) {
        return d().nextInt(bound);
    }
}
