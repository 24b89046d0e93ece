package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.CommonException;

/**
 * Holds the event providers of a model; the engine inits it after the controlled objects and
 * disposes it once the root state machine is final.
 *
 */
public interface EventProvidersManager {
    public void init(ModelEngine engine)
            throws CommonException;

    public void dispose();

    public EventProvider getEventProvider(String epName);
}
