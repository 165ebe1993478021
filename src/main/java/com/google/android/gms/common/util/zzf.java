package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzf {
    /**
     * If k equals k2, the later value wins and the map holds one entry. Returned maps reject later
     * puts.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2) {
        Map newMap = zzg(2, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        return Collections.unmodifiableMap(newMap);
    }

    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map newMap = zzg(6, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        newMap.put(k3, v3);
        newMap.put(k4, v4);
        newMap.put(k5, v5);
        newMap.put(k6, v6);
        return Collections.unmodifiableMap(newMap);
    }

    public static <T> Set<T> zza(T t, T t2, T t3) {
        Set newSet = zzf(3, false);
        newSet.add(t);
        newSet.add(t2);
        newSet.add(t3);
        return Collections.unmodifiableSet(newSet);
    }

    /**
     * Zero and one elements use the JDK's fixed empty and singleton sets. Duplicates collapse, so
     * the size can be below tArr.length. Every result is unmodifiable.
     */
    public static <T> Set<T> zzb(T... tArr) {
        switch (tArr.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(tArr[0]);
            case 2:
                T t = tArr[0];
                T t2 = tArr[1];
                Set newSet = zzf(2, false);
                newSet.add(t);
                newSet.add(t2);
                return Collections.unmodifiableSet(newSet);
            case 3:
                return zza(tArr[0], tArr[1], tArr[2]);
            case 4:
                t = tArr[0];
                t2 = tArr[1];
                T t3 = tArr[2];
                T t4 = tArr[3];
                Set newSet2 = zzf(4, false);
                newSet2.add(t);
                newSet2.add(t2);
                newSet2.add(t3);
                newSet2.add(t4);
                return Collections.unmodifiableSet(newSet2);
            default:
                Set newSet3 = zzf(tArr.length, false);
                Collections.addAll(newSet3, tArr);
                return Collections.unmodifiableSet(newSet3);
        }
    }

    // Small sets use the array-backed set, larger ones a hash set
    private static <T> Set<T> zzf(int i, boolean z) {
        // A load factor of 1.0 lets the table hold all i elements without a resize. For example,
        // 300 elements fit a 512-slot table.
        return i <= 256 ? new zza(i) : new HashSet(i, 1.0f);
    }

    // Small maps use the array-backed map, larger ones a hash map
    private static <K, V> Map<K, V> zzg(int i, boolean z) {
        return i <= 256 ? new ArrayMap(i) : new HashMap(i, 1.0f);
    }
}
