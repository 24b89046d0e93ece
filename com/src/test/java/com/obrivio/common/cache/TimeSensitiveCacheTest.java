/*
 * Checks that the cache gives back an entry only while it is younger than the period passed to
 * get, and that clear empties it.
 */
package com.obrivio.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeSensitiveCacheTest {
    @Test
    public void keepsEntriesForPeriodInSecondsOrUntilCleared() throws InterruptedException {
        TimeSensitiveCache cache = new TimeSensitiveCache();
        cache.put("gear", "1");
        cache.put("mode", "R");

        Thread.sleep(50);
        assertEquals("younger than its period of one second", "1", cache.get("gear", 1));
        assertNull(cache.get("none"));

        // At about 1150 ms, gear is older than one second, so the timed get misses and the untimed
        // get misses too; mode, only ever read without a period, is still found.
        Thread.sleep(1100);
        assertNull("older than its period", cache.get("gear", 1));
        assertNull("an expired entry is removed", cache.get("gear"));
        assertEquals("R", cache.get("mode"));

        cache.clear();
        assertNull(cache.get("mode"));
    }
}
