/*
 * Read-only random-access list whose subclasses supply size() and get(int); equality, hashing,
 * searching, iteration and copying are all computed through those two methods. Instances come from
 * fromArray or copyOf, and both map an empty input to the shared RegularImmutableList.EMPTY.
 * subList returns views that share the parent's storage. copyOf rejects nulls from ordinary
 * collections, and indexOf and lastIndexOf return -1 for null.
 */
package app.location;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Shared by every empty list; its size is 0, so hasNext is false and the position stays 0
     * because next and previous both throw.
     */
    public static final ListIteratorBase EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    public static ImmutableList emptyList() {
        return RegularImmutableList.EMPTY;
    }

    /**
     * Only the first length slots of the array are used, and the array is kept as given. A count of 0
     * returns the shared EMPTY instance.
     */
    public static ImmutableList fromArray(Object[] array, int length) {
        return length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, length);
    }

    /**
     * An immutable input is returned as is, unless it is a partial view, which is copied into its
     * own array of exactly its size.
     */
    public static ImmutableList copyOf(Collection collection) {
        if (collection instanceof ImmutableCollection) {
            ImmutableList immutableList = ((ImmutableCollection) collection).asImmutableList();
            if (immutableList.isPartialView()) {
                Object[] array = immutableList.toArray();
                immutableList = fromArray(array, array.length);
            }
            return immutableList;
        } else {
            // Other collections are snapshotted through toArray, and the first null aborts with
            // its index, for example "at index 2".
            Object[] array = collection.toArray();
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] == null) {
                    throw new NullPointerException(new StringBuilder(20).append("at index ").append(i).toString());
                }
            }
            return fromArray(array, length);
        }
    }

    public final ListIterator listIterator() {
        return listIterator(0);
    }

    public final ListIteratorBase listIterator(int index) {
        // index may equal size(), which puts the cursor after the last element; any index outside
        // 0..size() fails here, before the empty case is tested.
        Preconditions.checkPositionIndex(index, size(), "index");
        return isEmpty() ? EMPTY_ITERATOR : new ImmutableListIterator(this, index);
    }

    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    /**
     * Matches any List, not only immutable ones: the sizes must agree, then elements are compared
     * pairwise with Objects.equal, by index when the other list is RandomAccess and by two
     * iterators otherwise.
     */
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj != this) {
            notEqual:
            {
                if (obj instanceof List) {
                    List list = (List) obj;
                    int size = size();
                    if (size == list.size()) {
                        if (list instanceof RandomAccess) {
                            for (int i = 0; i < size; i++) {
                                if (!Objects.equal(get(i), list.get(i))) {
                                    break notEqual;
                                }
                            }
                            return equal;
                        }
                        Iterator it = iterator();
                        Iterator it2 = list.iterator();
                        // Ends as unequal when a pair differs or when one iterator runs out before
                        // the other.
                        do {
                            if (!it.hasNext()) {
                                if (!it2.hasNext()) {
                                    return equal;
                                }
                                break;
                            }
                        } while (it2.hasNext() && Objects.equal(it.next(), it2.next()));
                    }
                }
            }
            equal = false;
        }
        return equal;
    }

    /**
     * Uses the same formula as List.hashCode, so equal lists of other kinds hash alike; for
     * example, elements hashing to 1 and 2 give (31*1+1)*31+2 = 994.
     */
    public final int hashCode() {
        int size = size();
        int hash = 1;
        for (int i = 0; i < size; i++) {
            hash = (hash * 31) + get(i).hashCode();
        }
        return hash;
    }

    public final int indexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final Iterator iterator() {
        return listIterator(0);
    }

    public final ImmutableList asImmutableList() {
        return this;
    }

    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (obj.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies each element through get(i) into slots 0 to size()-1 and returns the number of
     * elements written.
     */
    public int copyIntoArray(Object[] array, int start) {
        int size = size();
        for (int i = 0; i < size; i++) {
            array[i] = get(i);
        }
        return size;
    }

    /**
     * Example: on a 5-element list, subList(1, 4) is a 3-element view starting at index 1; the
     * full range returns this list and an empty range returns EMPTY.
     */
    public ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int i = toIndex - fromIndex;
        return i == size() ? this : i == 0 ? RegularImmutableList.EMPTY : new ImmutableSubList(this, fromIndex, i);
    }

    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }
}
