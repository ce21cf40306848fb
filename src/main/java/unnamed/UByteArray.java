/*
 * Exposes a byte array as a read-only Collection. Each operation exists as a static helper over a
 * raw byte[], plus an instance method that passes its storage field to that helper, so code
 * holding only the array can use the same logic. Reads, membership, equality and hashing go
 * through the array. Every mutating Collection method throws UnsupportedOperationException,
 * although the static o writes straight into a given array. Iteration uses the nested class a,
 * which keeps a cursor into the same array.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class UByteArray implements Collection, KMappedMarker {
    /**
     * The constructor stores the caller's array without copying it, so outside writes to that
     * array show through.
     */
    public final byte[] storage;

    public UByteArray(byte[] storage) {
        this.storage = storage;
    }

    public static final UByteArray a(byte[] storage) {
        return new UByteArray(storage);
    }

    public static byte[] b(int size) {
        // The new array is zero-filled; for example, b(3) gives three 0 bytes.
        return d(new byte[size]);
    }

    public static int k(byte[] storage) {
        return storage.length;
    }

    public int getSize() {
        return k(this.storage);
    }

    public static final byte i(byte[] storage, int index) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException from the array access.
        return UByte.b(storage[index]);
    }

    public static final void o(byte[] storage, int index, byte value) {
        storage[index] = value;
    }

    public static Iterator n(byte[] storage) {
        return new a(storage);
    }

    public static boolean f(byte[] storage, byte element) {
        return UByteArrays.contains(storage, element);
    }

    public static boolean g(byte[] storage, Collection elements) {
        // An empty argument collection counts as contained in any array, empty or not.
        if (!elements.isEmpty()) {
            for (Object element : elements) {
                // Any element that is not a UByte, or whose byte is absent, makes the result false
                // at once.
                if (!(element instanceof UByte) || !UByteArrays.contains(storage, ((UByte) element).f())) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static boolean m(byte[] storage) {
        return storage.length == 0;
    }

    public static String p(byte[] storage) {
        return "UByteArray(storage=" + Arrays.toString(storage) + ")";
    }

    public static boolean h(byte[] storage, Object other) {
        if (other instanceof UByteArray) {
            // Only another UByteArray can be equal; plain byte arrays and other collections give
            // false.
            return Equality.isEqual(storage, ((UByteArray) other).q());
        }
        return false;
    }

    public final byte[] q() {
        return this.storage;
    }

    public static int l(byte[] storage) {
        // Content-based, so two wrappers around byte arrays with equal contents share a hash.
        return Arrays.hashCode(storage);
    }

    @Override
    public String toString() {
        return p(this.storage);
    }

    @Override
    public boolean equals(Object other) {
        return h(this.storage, other);
    }

    @Override
    public int hashCode() {
        return l(this.storage);
    }

    public static final class a implements Iterator, KMappedMarker {
        /**
         * The next position to read, from 0 up to storage.length; reaching the length makes
         * hasNext false.
         */
        public int index;
        public final byte[] storage;

        public a(byte[] storage) {
            storage.getClass();
            this.storage = storage;
        }

        @Override
        public boolean hasNext() {
            return this.index < this.storage.length;
        }

        public byte nextUByte() {
            int index = this.index;
            byte[] storage = this.storage;
            if (index < storage.length) {
                this.index = index + 1;
                return UByte.b(storage[index]);
            }
            // Past the end, the index is passed as text to IteratorChecks.throwIndexOverflow.
            IteratorChecks.throwIndexOverflow(String.valueOf(index));
            return 0;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        @Override
        public Object next() {
            // Each call passes the next byte through UByte.a to produce the returned object.
            return UByte.a(nextUByte());
        }
    }

    @Override
    public boolean add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public Object[] toArray(Object[] destination) {
        destination.getClass();
        return ArrayHelper.toArray(this, destination);
    }

    @Override
    public Object[] toArray() {
        return ArrayHelper.toArray(this);
    }

    @Override
    public boolean isEmpty() {
        return m(this.storage);
    }

    @Override
    public Iterator iterator() {
        return n(this.storage);
    }

    @Override
    public final boolean contains(Object obj) {
        // A non-UByte argument, null included, is never contained.
        return obj instanceof UByte ? e(((UByte) obj).f()) : false;
    }

    public boolean e(byte element) {
        return f(this.storage, element);
    }

    @Override
    public boolean containsAll(Collection elements) {
        elements.getClass();
        return g(this.storage, elements);
    }

    @Override
    public int size() {
        return getSize();
    }

    @Override
    public boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public static byte[] d(byte[] storage) {
        // Only a null check; the same array comes back unchanged.
        storage.getClass();
        return storage;
    }
}
