package app.util.collect;

import java.util.AbstractCollection;
import java.util.Collection;

import markers.SizedCollectionBase;

/**
 * {@link Collection} which implements {@link #size()} to proxy to {@link #elementCount()}.
 */
public /* open */ abstract class SizedCollection<T> extends AbstractCollection<T> implements Collection<T>, SizedCollectionBase {
    public abstract int elementCount();

    /**
     * Final, so subclasses set the size only through elementCount and cannot diverge.
     */
    @Override
    public final int size() {
        return elementCount();
    }
}
