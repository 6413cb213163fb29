package app.util.collect;

import java.util.AbstractList;
import java.util.List;

import markers.IndexedList;

/**
 * List which uses abstract methods to fetch the collection size and to back {@link #remove(int)}.
 */
public /* open */ abstract class SizedList<T> extends AbstractList<T> implements List<T>, IndexedList {
    /**
     * Backs {@link #remove(int)}.
     */
    public /* open */ abstract T getElement(int index);

    /**
     * @return the count of elements in the collection.
     */
    public /* open */ abstract int elementCount();

    @Override
    public final T remove(int i) {
        return getElement(i);
    }

    /**
     * Final, so size always equals elementCount; AbstractList iteration, equality and bounds
     * checks all rely on this value.
     */
    @Override
    public final int size() {
        return elementCount();
    }
}
