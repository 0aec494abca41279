/*
 * Keeps a size-limited key-value cache in an access-ordered LinkedHashMap and evicts the least
 * recently used entries once the running size passes maxSize. get and put change the map and the
 * counters under the instance lock, then call entryRemoved and trimToSize outside it. trimToSize
 * removes the first map entry, one at a time, until the size fits. Every size change goes through
 * safeSizeOf, which rejects negative values from sizeOf.
 */
package com.valledor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BoundedCache<K, V> {
    private final LinkedHashMap<K, V> map;
    private int maxSize;
    /**
     * Sum of sizeOf over the stored entries; with sizeOf returning 1 it equals the entry count, so
     * a maxSize of 3 keeps three entries.
     */
    private int size;
    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public BoundedCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException(XorDecoder2.decode(""));
        }
        this.maxSize = maxSize;
        // access-ordered, so the first entry is the least recently used one
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    /**
     * Looks the key up under the lock and falls back to create on a miss; create runs without the
     * lock, so another caller may store the key in the meantime.
     */
    public final V get(K k) {
        if (k == null) {
            throw new NullPointerException(XorText.unscrambleText(""));
        }
        synchronized (this) {
            V cached = this.map.get(k);
            if (cached != null) {
                this.hitCount++;
                return cached;
            }
            this.missCount++;
        }
        V create = create(k);
        // create here returns null, so a miss ends at this check with only missCount raised.
        if (create == null) {
            return null;
        }
        V previous = null;
        synchronized (this) {
            this.createCount++;
            V put = this.map.put(k, create);
            // A value stored by another caller wins: it is put back, size is left unchanged, and
            // the created value is reported to entryRemoved as replaced.
            if (put != null) {
                this.map.put(k, put);
                previous = put;
            } else {
                this.size += safeSizeOf(k, create);
            }
        }
        if (previous != null) {
            entryRemoved(false, k, create, previous);
            return previous;
        }
        trimToSize(this.maxSize);
        return create;
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException(XorDecoder2.decode(""));
        }
        V oldValue;
        synchronized (this) {
            this.putCount++;
            // The new entry's size is added and the replaced one's subtracted, so replacing a key
            // changes size only by the difference.
            this.size += this.safeSizeOf(key, value);
            oldValue = this.map.put(key, value);
            if (oldValue != null) {
                this.size -= this.safeSizeOf(key, oldValue);
            }
        }

        if (oldValue != null) {
            this.entryRemoved(false, key, oldValue, value);
        }

        this.trimToSize(this.maxSize);
        return oldValue;
    }

    private void trimToSize(int targetSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Checks that the running size still matches the map: it may not go negative or
                // stay non-zero once the map is empty.
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(this.getClass().getName() + XorText.unscrambleText(""));
                }

                if (this.size <= targetSize || this.map.isEmpty()) {
                    return;
                }

                // In access order the first entry is the one used longest ago; e.g. after put a,
                // put b, get a, the entry evicted is b.
                Map.Entry<K, V> toEvict = this.map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                this.map.remove(key);
                this.size -= this.safeSizeOf(key, value);
                ++this.evictionCount;
            }

            // The callback runs outside the lock with evicted true and no new value, and the loop
            // then re-checks the size.
            this.entryRemoved(true, key, value, null);
        }
    }

    public int sizeOf(K key, V value) {
        return 1;
    }

    private int safeSizeOf(K key, V value) {
        int result = this.sizeOf(key, value);
        if (result >= 0) {
            return result;
        } else {
            throw new IllegalStateException(
                    XorText.unscrambleText("") + key + XorDecoder2.decode("") + value
            );
        }
    }

    public void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    public V create(K key) {
        return null;
    }

    @Override
    public final synchronized String toString() {
        int hitMissTotal = this.hitCount + this.missCount;
        // Whole percentage, rounded down: 3 hits and 1 miss give 300 / 4 = 75; with no lookups it
        // is 0 rather than a division by zero.
        int hitRate = hitMissTotal != 0 ? 100 * this.hitCount / hitMissTotal : 0;

        return String.format(
                XorText.unscrambleText(""),
                this.maxSize, this.hitCount, this.missCount, hitRate
        );
    }
}
