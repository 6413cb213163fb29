/*
 * Fixed window of length elements starting at offset in a parent ImmutableList, reading through to
 * the parent instead of copying. It reports itself as a partial view, so copyOf copies it out, and
 * its internal slice is the parent's slice shifted by offset.
 */
package app.location;

public final class ImmutableSubList extends ImmutableList {
    public final ImmutableList parentList;
    public final transient int offset;
    public final transient int length;

    public ImmutableSubList(ImmutableList parentList, int offset, int length) {
        this.parentList = parentList;
        this.offset = offset;
        this.length = length;
    }

    public final Object[] internalArray() {
        return this.parentList.internalArray();
    }

    public final int internalOffset() {
        return this.parentList.internalOffset() + this.offset;
    }

    /**
     * An end index, not a count: for example, parent offset 0, offset 2 and length 3 give the
     * slice from 2 to 5.
     */
    public final int internalLength() {
        return this.parentList.internalOffset() + this.offset + this.length;
    }

    public final boolean isPartialView() {
        return true;
    }

    public final int size() {
        return this.length;
    }

    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length, "index");
        return this.parentList.get(i + this.offset);
    }

    public final ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        // Views are not nested: the new view is taken from this view's parent with shifted bounds.
        return this.parentList.subList(fromIndex + this.offset, toIndex + this.offset);
    }
}
