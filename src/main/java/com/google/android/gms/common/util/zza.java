/*
 * A set kept as the keys of an ArrayMap, so lookups, adds, removes and size go to the map, and
 * iteration walks its key set.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

@Deprecated
public final class zza<E> extends AbstractSet<E> {
    // Elements are stored as keys mapped to themselves
    private final ArrayMap<E, E> map;

    public zza() {
        this.map = new ArrayMap<>();
    }

    public zza(int capacity) {
        this.map = new ArrayMap<>(capacity);
    }

    @Override
    public final boolean add(E e) {
        // Checking first leaves a duplicate's entry untouched and returns false.
        if (this.map.containsKey(e)) {
            return false;
        }
        this.map.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // When the source is the same kind of set, its whole map is merged in one putAll and the
        // change is read from the size. For example, with 3 elements and a source of {b, x} where
        // b is already present, the size becomes 4, so the result is true. Other collections go
        // through AbstractSet, one add per element.
        if (collection instanceof zza) {
            zza arraySet = (zza) collection;
            int size = size();
            this.map.putAll((SimpleArrayMap<E, E>) arraySet.map);
            return size() > size;
        }
        return super.addAll(collection);
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.map.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        if (!this.map.containsKey(obj)) {
            return false;
        }
        this.map.remove(obj);
        return true;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
