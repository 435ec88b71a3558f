/*
 * Keeps values in memory behind soft references in a concurrent map, so the garbage collector may
 * drop entries under memory pressure as well as their TTL running out. get removes any entry it
 * finds expired or cleared.
 */
package com.cyvitix.mini.cache;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCache<T> implements ExpiringCache<T> {
    static final class MemoryEntry<E> {
        E  value;
        long expiresAt;
    }

    private final ConcurrentHashMap<String, SoftReference<MemoryEntry<T>>> entries = new ConcurrentHashMap<String, SoftReference<MemoryEntry<T>>>();

    @Override
    public final T get(String key) {
        T result = null;
        SoftReference<MemoryEntry<T>> memoryEntryRef = entries.get(key);
        if (memoryEntryRef != null) {
            MemoryEntry<T> memoryEntry = memoryEntryRef.get();
            // Expiry is strict: at exactly expiresAt the entry counts as gone, so a ttl of 0 or
            // less is never returned.
            if (memoryEntry != null && System.currentTimeMillis() < memoryEntry.expiresAt) {
                result = memoryEntry.value;
            } else {
                // 有効期限切れ or GCで掃除された (その間に入れ直された値は残す)
                entries.remove(key, memoryEntryRef);
            }
        }
        return result;
    }

    @Override
    public final void put(String key, T value, long ttl) {
        MemoryEntry<T> memoryEntry = new MemoryEntry<T>();
        memoryEntry.value = value;
        memoryEntry.expiresAt = System.currentTimeMillis() + ttl;

        // Replaces any earlier entry for the key outright.
        entries.put(key, new SoftReference<MemoryEntry<T>>(memoryEntry));
    }
}
