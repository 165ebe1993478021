/*
 * Checks the behaviour the tests expect from zza and from the static methods of zzf. add, addAll
 * and remove on zza must report whether anything changed, whether the argument is another zza or a
 * plain list. zzf's methods must keep only the last value for a repeated key, drop repeated
 * elements, and refuse any later change.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZzaZzfTest {
    @Test
    public void zzaIsASetOverArrayMap() {
        zza<String> set = new zza<>();
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        zza<String> other = new zza<>(2);
        other.add("a");
        // Adding a zza whose only element is already present reports no change; once it also holds
        // 'b', the same call reports true.
        assertFalse(set.addAll(other));
        other.add("b");
        assertTrue(set.addAll(other));
        assertTrue(set.addAll(Arrays.asList("c", "a")));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(set));
        assertTrue(set.remove("b"));
        assertFalse(set.remove("b"));
        assertFalse(set.contains("b"));
        set.clear();
        assertEquals(0, set.size());
    }

    @Test
    public void zzfMakesSmallUnmodifiableMapsAndSets() {
        // The repeated key 'k' collapses into one entry that holds the later value, 2.
        Map<String, Integer> map = zzf.zza("k", 1, "k", 2);
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("k"));
        assertEquals(6, zzf.zza("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6).size());
        assertEquals(0, zzf.zzb().size());
        assertEquals(1, zzf.zzb("x").size());
        assertEquals(1, zzf.zzb("x", "x").size());
        assertEquals(3, zzf.zza("x", "y", "z").size());
        assertEquals(3, zzf.zzb("w", "x", "y", "y").size());
        Integer[] many = new Integer[300];
        for (int i = 0; i < many.length; i++) {
            // i % 280 over 300 values repeats 0 to 19, so only 280 values are distinct, far more
            // than the small fixed counts used above.
            many[i] = i % 280;
        }
        Set<Integer> large = zzf.zzb(many);
        assertEquals(280, large.size());
        // A large set, a small set and the map are each tried in turn; reaching the AssertionError
        // means the change was accepted.
        for (Object set : new Object[]{large, zzf.zzb("a", "b"), map}) {
            try {
                if (set instanceof Set) {
                    ((Set<Object>) set).add("new");
                } else {
                    ((Map<Object, Object>) set).put("new", 0);
                }
                throw new AssertionError("modifiable: " + set);
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
