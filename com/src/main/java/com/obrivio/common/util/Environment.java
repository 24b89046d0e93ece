/*
 * HashMap holding values passed to a service, with a helper that reads a value as text.
 */
package com.obrivio.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contains environment values, passed from the application to some service.
 *
 */
public class Environment extends HashMap {
    public Environment() {
        super();
    }

    public Environment(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public Environment(int initialCapacity) {
        super(initialCapacity);
    }

    public Environment(Map env) {
        super(env);
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; otherwise the value's
     * toString, so an Integer 5 gives "5".
     */
    public String getString(Object key) {
        Object obj = get(key);

        if (obj == null) {
            return null;
        } else {
            return obj.toString();
        }
    }
}
