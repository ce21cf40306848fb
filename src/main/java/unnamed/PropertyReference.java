package unnamed;

/** The property reference with one receiver that PropertyReferenceAdapter extends: the stdlib's PropertyReference1. */
public abstract class PropertyReference extends kotlin.jvm.internal.PropertyReference1 {
    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
