package com.obrivio.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeSensitiveCacheTest {
    @Test
    public void keepsEntriesUntilTheyExpireOrAreCleared() throws InterruptedException {
        TimeSensitiveCache cache = new TimeSensitiveCache();
        cache.put("gear", "1");
        cache.put("mode", "R");

        assertEquals("1", cache.get("gear", 10000));
        assertNull(cache.get("none"));

        Thread.sleep(50);
        assertNull("older than its period", cache.get("gear", 20));
        assertNull("an expired entry is removed", cache.get("gear"));
        assertEquals("R", cache.get("mode"));

        cache.clear();
        assertNull(cache.get("mode"));
    }
}
