package app.util.collect;

import java.util.AbstractSet;
import java.util.Set;

import markers.SizedCollectionBase;

/**
 * {@link Set} which implements {@link #size()} to proxy to {@link #elementCount()}.
 */
public /* open */ abstract class SizedSet<T> extends AbstractSet<T> implements Set<T>, SizedCollectionBase {
    public abstract int elementCount();

    /**
     * Final, so AbstractSet equality sees elementCount as the set size.
     */
    @Override
    public final int size() {
        return elementCount();
    }
}
