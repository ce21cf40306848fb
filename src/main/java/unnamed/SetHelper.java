package unnamed;

/** The superclass SetsKt extends; nothing calls a member of it. */
public abstract class SetHelper {
}
