/*
 * Base for read-only collections: every mutating method throws UnsupportedOperationException, and
 * both toArray forms are built on hooks that subclasses supply. A subclass reports its backing
 * array with a start offset and an end index, or null if it has none, so toArray can copy that
 * slice directly; otherwise elements are written through copyIntoArray.
 */
package app.location;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {

    public abstract ImmutableList asImmutableList();

    public abstract int copyIntoArray(Object[] array, int start);

    public abstract Object[] internalArray();

    public abstract int internalLength();

    public abstract int internalOffset();

    public abstract boolean isPartialView();

    /**
     * Passing this zero-length array makes toArray allocate a new Object[] of exactly size()
     * slots; for an empty collection this same shared array is returned.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override
    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    @Override
    public final Object[] toArray(Object[] other) {
        // Fails with NullPointerException at once when other is null.
        other.getClass();
        int length = size();
        int otherLength = other.length;
        // Example: size 3 with a 5-slot argument fills slots 0 to 2 and nulls slot 3 to mark the
        // end; with a 2-slot argument a new array of the same component type is returned.
        if (otherLength < length) {
            Object[] internal = internalArray();
            if (internal != null) {
                // The slice runs from internalOffset() up to internalLength(), which is an end
                // index, not a count.
                return Arrays.copyOfRange(internal, internalOffset(), internalLength(), other.getClass());
            }
            other = (Object[]) Array.newInstance(other.getClass().getComponentType(), length);
        } else if (otherLength > length) {
            other[length] = null;
        }
        copyIntoArray(other, 0);
        return other;
    }

    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }
}
