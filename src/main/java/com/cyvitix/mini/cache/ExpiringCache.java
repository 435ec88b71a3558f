/*
 * Cache contract in which each stored value carries its own time to live.
 */
package com.cyvitix.mini.cache;

public interface ExpiringCache<T> {
    void put(String key, T content, long timeToLiveMillis);

    T get(String key);
}
