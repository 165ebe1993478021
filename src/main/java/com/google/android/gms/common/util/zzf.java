/*
 * Builds read-only maps and sets from a fixed list of arguments. Each builder fills a mutable
 * container from createMap or createSet, sized to the argument count, and then wraps it with
 * Collections.unmodifiable, so callers cannot change the result. Up to 256 entries use the
 * array-backed zza set or ArrayMap, and more use hash tables.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzf {
    /**
     * A repeated key overwrites the earlier value, so equal k and k2 give a one-entry map holding
     * v2.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2) {
        Map newMap = createMap(2, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        return Collections.unmodifiableMap(newMap);
    }

    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map newMap = createMap(6, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        newMap.put(k3, v3);
        newMap.put(k4, v4);
        newMap.put(k5, v5);
        newMap.put(k6, v6);
        return Collections.unmodifiableMap(newMap);
    }

    /**
     * Equal arguments collapse into one element, so a, a, b gives a two-element set.
     */
    public static <T> Set<T> zza(T t, T t2, T t3) {
        Set newSet = createSet(3, false);
        newSet.add(t);
        newSet.add(t2);
        newSet.add(t3);
        return Collections.unmodifiableSet(newSet);
    }

    /**
     * Lengths 0 and 1 return the shared empty set and a singleton without filling a container.
     * Length 3 reuses the three-argument builder. Any other length fills a container sized to it,
     * so 300 arguments land in a HashSet.
     */
    public static <T> Set<T> zzb(T... tArr) {
        switch (tArr.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(tArr[0]);
            case 2:
                Set newSet = createSet(2, false);
                newSet.add(tArr[0]);
                newSet.add(tArr[1]);
                return Collections.unmodifiableSet(newSet);
            case 3:
                return zza(tArr[0], tArr[1], tArr[2]);
            case 4:
                Set newSet2 = createSet(4, false);
                newSet2.add(tArr[0]);
                newSet2.add(tArr[1]);
                newSet2.add(tArr[2]);
                newSet2.add(tArr[3]);
                return Collections.unmodifiableSet(newSet2);
            default:
                Set newSet3 = createSet(tArr.length, false);
                Collections.addAll(newSet3, tArr);
                return Collections.unmodifiableSet(newSet3);
        }
    }

    // Small sets use the array-backed set, larger ones a hash set
    private static <T> Set<T> createSet(int size, boolean z) {
        // A load factor of 1.0 lets the table hold all size elements without a resize. For
        // example, 300 elements fit a 512-slot table.
        return size <= 256 ? new zza(size) : new HashSet(size, 1.0f);
    }

    // Small maps use the array-backed map, larger ones a hash map
    private static <K, V> Map<K, V> createMap(int size, boolean z) {
        return size <= 256 ? new ArrayMap(size) : new HashMap(size, 1.0f);
    }
}
