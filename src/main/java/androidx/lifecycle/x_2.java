package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link ViewModel} that holds a map of values.
 */
public final class x_2 extends ViewModel {
    /**
     * LinkedHashMap keeps entries in insertion order; a() returns this same map.
     */
    public final Map a = new LinkedHashMap<>();

    public final Map a() {
        return a;
    }
}
