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

    /**
     * Folds the case of each character as equalsIgnoreCase compares them, so ids that are equal
     * also hash alike and can be found in a HashMap whatever their case.
     */
    public int hashCode() {
        int hash = 0;

        for (int i = 0; id != null && i < id.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }

        return hash;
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
        return id;
    }
}
