package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.CommonException;

/**
 * Holds the controlled objects of a model; the engine inits it on start and disposes it once the
 * root state machine is final.
 *
 */
public interface ControlledObjectsManager extends ControlledObjectsMap {
    public void init(ModelEngine engine)
            throws CommonException;

    public void dispose();
}
