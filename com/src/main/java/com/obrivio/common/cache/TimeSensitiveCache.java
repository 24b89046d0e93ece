package com.obrivio.common.cache;

import com.obrivio.common.concurrent.RWLock;

import java.util.Date;

import org.apache.commons.collections.map.ReferenceMap;

/**
 * Simple synchronised cache supporting keys timeout.
 *
 */
public class TimeSensitiveCache {
    /**
     * Each value is stored as a two-element array: index 0 is the Date of the put, index 1 the
     * value.
     */
    private ReferenceMap cache = new ReferenceMap();
    private RWLock lock = new RWLock();

    public Object get(Object key) {
        // A period of zero or below skips the expiry check, so entries never expire through this
        // overload.
        return get(key, -1);
    }

    public Object get(Object key, long expirationPeriod) {
        // The write lock is taken, since a read may remove an expired entry and the map purges
        // cleared references on get. If it cannot be obtained, the method falls through and
        // returns null, as for a missing key. The period is in seconds.
        if (lock.getWriteLock()) {
            try {
                Object[] item = (Object[])cache.get(key);

                if (null == item) {
                    return null;
                }

                if ((expirationPeriod * 1000) > 0) {
                    if ((new Date().getTime() - ((Date)item[0]).getTime()) > expirationPeriod * 1000) {
                        //remove expired element
                        cache.remove(key);

                        return null;
                    } else {
                        return item[1];
                    }
                } else {
                    return item[1];
                }
            } finally {
                lock.releaseLock();
            }
        }

        return null;
    }

    public void put(Object key, Object value) {
        if (lock.getWriteLock()) {
            try {
                // Putting an existing key replaces the entry and restarts its age.
                cache.put(key, new Object[] {new Date(), value});
            } finally {
                lock.releaseLock();
            }
        }
    }

    public void clear() {
        if (lock.getWriteLock()) {
            try {
                cache.clear();
            } finally {
                lock.releaseLock();
            }
        }
    }
}
