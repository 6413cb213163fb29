package app.util.collect;

import java.util.Arrays;
import java.util.List;

/**
 * Container class for static functions to work with arrays.
 */
public abstract class ArrayUtils {
    /** Return a [List] view of the contents in `array`. */
    public static <T> List<T> asList(T[] array) {
        // The returned list is fixed-size and writes through to array.
        return Arrays.asList(array);
    }
}
