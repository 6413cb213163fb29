package app.util.collect;

import java.util.Map;

import markers.KeyedMapBase;

/**
 * {@link Map} which adds a {@link #lookup} operation.
 */
public /* sealed */ interface KeyedMap<K, V> extends Map<K, V>, KeyedMapBase {
    /**
     * Takes Object rather than K, matching the key type of Map.get.
     */
    V lookup(Object key);
}
