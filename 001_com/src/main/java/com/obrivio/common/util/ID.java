package com.obrivio.common.util;

import java.io.Serializable;

/**
 * Class used for ID definition in the application. It is used for finding objects in associative arrays
 * (HashMaps, Orders) and similar.
 *
 *
 */
public class ID implements Serializable {
    public String id = null;

    public ID(String _id) {
        super();

        id = _id;
    }

    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Ids compare ignoring case; a null id equals only another ID whose id is null.
     */
    public boolean equals(Object obj) {
        return obj != null && obj instanceof ID
               ? (id != null ? id.equalsIgnoreCase(((ID)obj).id) : ((ID)obj).id == null)
               : false;
    }

    public String toString() {
        // Returns null rather than a string when id is null.
        return id != null ? id.toString() : null;
    }
}
