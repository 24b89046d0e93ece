package com.obrivio.common.exception;

/**
 * Exception signalling a failure of the system around a program, such as its runtime
 *
 */
public class SystemException extends CommonException {
    public SystemException(Throwable e) {
        super(e);
    }
}
