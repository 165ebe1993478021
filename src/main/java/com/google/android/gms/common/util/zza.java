package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

@Deprecated
public final class zza<E> extends AbstractSet<E> {
    // Elements are stored as keys mapped to themselves
    private final ArrayMap<E, E> zzaJC;

    public zza() {
        this.zzaJC = new ArrayMap<>();
    }

    public zza(int i) {
        this.zzaJC = new ArrayMap<>(i);
    }

    /**
     * An element already present leaves the set unchanged and returns false.
     */
    @Override
    public final boolean add(E e) {
        if (this.zzaJC.containsKey(e)) {
            return false;
        }
        this.zzaJC.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // A set of the same type merges its backing map in one call. Growth in size shows whether
        // anything new was added.
        if (collection instanceof zza) {
            zza arraySet = (zza) collection;
            int size = size();
            this.zzaJC.putAll((SimpleArrayMap<E, E>) arraySet.zzaJC);
            return size() > size;
        }
        return super.addAll(collection);
    }

    @Override
    public final void clear() {
        this.zzaJC.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.zzaJC.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        return this.zzaJC.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        // The result comes from this lookup, so false means nothing was removed.
        if (!this.zzaJC.containsKey(obj)) {
            return false;
        }
        this.zzaJC.remove(obj);
        return true;
    }

    @Override
    public final int size() {
        return this.zzaJC.size();
    }
}
