/*
 * Index-based iterator over an ImmutableList: IndexedListIterator moves the cursor, and this class
 * only reads the element at a position through get.
 */
package app.location;

public final class ImmutableListIterator extends IndexedListIterator {
    public final ImmutableList list;

    public ImmutableListIterator(ImmutableList list, int index) {
        super(list.size(), index);
        this.list = list;
    }

    @Override
    public final Object elementAt(int index) {
        return list.get(index);
    }
}
