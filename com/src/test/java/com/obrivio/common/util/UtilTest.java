/*
 * Checks that ID compares names ignoring case, with two null names equal, and that Environment
 * gives stored values back as strings.
 */
package com.obrivio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest {
    @Test
    public void idsEqualIgnoringCaseAndFindEachOtherInMaps() {
        assertEquals(new ID("Gear"), new ID("GEAR"));
        assertFalse(new ID("Gear").equals(new ID("Gears")));
        assertFalse(new ID(null).equals(new ID("Gear")));
        assertEquals(new ID(null), new ID(null));

        Map<ID, String> map = new HashMap<ID, String>();
        map.put(new ID("Gear"), "1");
        // This lookup finds the entry only if hashCode ignores case just as equals does.
        assertEquals("1", map.get(new ID("gEAR")));
    }

    @Test
    public void environmentGivesValuesAsStrings() {
        Environment env = new Environment();
        env.put("rotations", 1000);
        env.put("gear", null);
        assertEquals("1000", env.getString("rotations"));
        // A key stored with null and a key never stored both give null.
        assertNull(env.getString("gear"));
        assertNull(env.getString("none"));
    }
}
