/*
 * A dv1 subtype that carries only an integer index fixed at construction.
 */
package unnamed;

public final class IndexedState extends dv1 {
    public final int index;

    public IndexedState(int index) {
        this.index = index;
    }
}
