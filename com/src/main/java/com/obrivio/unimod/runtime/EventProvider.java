package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.CommonException;

/**
 * Source of events; it sends them through the engine's event manager.
 *
 */
public interface EventProvider {
    public void init(ModelEngine engine)
            throws CommonException;

    public void dispose();
}
