/*
 * Read-only list iterator that walks positions 0 to size and leaves fetching an element to
 * elementAt. position is the cursor between elements: next reads at the cursor and then advances,
 * while previous steps back and then reads, so calling next and then previous returns the same
 * element.
 */
package app.location;

import java.util.NoSuchElementException;

public abstract class IndexedListIterator extends ListIteratorBase {
    public final int size;
    public int position;

    public IndexedListIterator(int size, int position) {
        // The start may equal size, which places the cursor after the last element.
        Preconditions.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    public abstract Object elementAt(int index);

    public final boolean hasNext() {
        return this.position < this.size;
    }

    public final boolean hasPrevious() {
        return this.position > 0;
    }

    public final Object next() {
        if (hasNext()) {
            return elementAt(this.position++);
        }
        throw new NoSuchElementException();
    }

    public final int nextIndex() {
        return this.position;
    }

    public final Object previous() {
        if (hasPrevious()) {
            return elementAt(--this.position);
        }
        throw new NoSuchElementException();
    }

    public final int previousIndex() {
        return this.position - 1;
    }
}
