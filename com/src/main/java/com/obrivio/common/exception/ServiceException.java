package com.obrivio.common.exception;

/**
 * The ServiceException class is a superclass of all
 * application service-related exceptions, thrown by the server.
 *
 */
public class ServiceException extends CommonException {
    /**
     * Passes an empty message rather than null, so getChainedMessage prints nothing after the
     * class name instead of "<no message>".
     */
    public ServiceException() {
        super("");
    }
}
