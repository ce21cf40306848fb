package unnamed;

/** The superclass IndexedState extends; nothing calls a member of it. */
public abstract class dv1 {
}
