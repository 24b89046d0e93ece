package com.obrivio.unimod.runtime;

import com.obrivio.common.exception.CommonException;

/**
 * Thrown when an event processor meets a state machine or state that its model does not have.
 *
 */
public class EventProcessorException extends CommonException {
    public EventProcessorException(String message) {
        super(message);
    }
}
