/*
 * Picks one yu2 factory when the class loads and forwards every lookup to it. b is a shared empty
 * ql1 array.
 */
package unnamed;

public abstract class wu2 {
    public static final yu2 a;
    public static final ql1[] b;

    // Uses the full reflection implementation when it is available, otherwise the basic factory.
    static {
        yu2 factory;
        try {
            // Loads the implementation by name and creates it reflectively. If the class is
            // absent, cannot be created or is not a yu2, factory stays null and the basic yu2 is
            // used.
            factory = (yu2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            factory = null;
        }
        a = factory == null ? new yu2() : factory;
        b = new ql1[0];
    }

    public static ul1 a(g91 reference) {
        return a.a(reference);
    }

    public static ql1 b(Class cls) {
        return a.b(cls);
    }

    public static tl1 c(Class cls) {
        // Passes an empty string as the second argument of yu2.c.
        return a.c(cls, "");
    }

    public static bm1 d(ca2 reference) {
        return a.d(reference);
    }

    public static cm1 e(ea2 reference) {
        return a.e(reference);
    }

    public static fm1 f(ir2 reference) {
        return a.f(reference);
    }

    public static String g(f91 function) {
        return a.g(function);
    }

    public static String h(wm1 function) {
        return a.h(function);
    }
}
