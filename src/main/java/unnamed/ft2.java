package unnamed;

/** The random source x1 extends: b() a float in [0, 1), c(bound) an int in [0, bound). */
public abstract class ft2 {
    public abstract float b();

    public abstract int c(int bound);
}
