/*
 * ImmutableList over a plain array in which only the first length slots count, starting at index
 * 0. The array is held as given, so changing it later would change the list. copyIntoArray uses a
 * single System.arraycopy instead of one get call per element.
 */
package app.location;

public final class RegularImmutableList extends ImmutableList {
    /**
     * The single empty instance that fromArray, copyOf and subList return for zero elements.
     */
    public static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
    public final transient Object[] array;
    public final transient int length;

    public RegularImmutableList(Object[] array, int length) {
        this.array = array;
        this.length = length;
    }

    public final Object[] internalArray() {
        return this.array;
    }

    public final int internalOffset() {
        return 0;
    }

    public final int internalLength() {
        return this.length;
    }

    public final boolean isPartialView() {
        return false;
    }

    public final int size() {
        return this.length;
    }

    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length, "index");
        return this.array[i];
    }

    public final int copyIntoArray(Object[] dst, int start) {
        System.arraycopy(this.array, 0, dst, 0, this.length);
        return this.length;
    }
}
