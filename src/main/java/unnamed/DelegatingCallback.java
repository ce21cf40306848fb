/*
 * An inner zp4.a callback whose a method calls v on the outer zp4 and returns null for every
 * entry.
 */
package unnamed;

public class DelegatingCallback extends zp4.a {
    public final zp4 outer;

    public DelegatingCallback(final zp4 outer) {
        outer.super();
        this.outer = outer;
    }

    @Override // zp4.a
    public String a(final zp4.e entry) {
        this.outer.v();
        return null;
    }
}
