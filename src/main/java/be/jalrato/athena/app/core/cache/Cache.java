/*
 * Process-wide static map keyed by Key; remove lets one component hand a value to another exactly
 * once.
 */
package be.jalrato.athena.app.core.cache;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class Cache {

    private static final Map<Key, Object> cacheMap = new HashMap<>();

    public static void put(Key key, Object object) {
        cacheMap.put(key, object);
    }

    public static <T> T get(Key key, T or) {
        Object o = cacheMap.get(key);
        // A missing key and a key mapped to null both yield or; the cast is unchecked, so a type
        // mismatch fails at the caller's assignment.
        return o == null ? or : (T)o;
    }

    @Nullable
    public static <T> T get(Key key) {
        return get(key, null);
    }

    public static <T> T remove(Key key, T or) {
        Object o = cacheMap.remove(key);
        return o == null ? or : (T)o;
    }

    @Nullable
    public static <T> T remove(Key key) {
        return remove(key, null);
    }

    public static void clear() {
        cacheMap.clear();
    }
}
