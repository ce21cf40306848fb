/*
 * Property reference with no bound receiver whose get fetches the getter and then throws instead
 * of returning a value.
 */
package unnamed;

public class PropertyReferenceAdapter extends PropertyReference {
    public PropertyReferenceAdapter(Class owner, String name, String signature, int version) {
        super(NoReceiver.NO_RECEIVER, owner, name, signature, version);
    }

    @Override
    public Object get(Object receiver) {
        getGetter();
        // Always ends in a NullPointerException.
        throw null;
    }
}
