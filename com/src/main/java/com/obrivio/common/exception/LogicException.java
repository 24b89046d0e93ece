/*
 * Checked exception that only forwards its message, parent exception or both to CommonException,
 * which chains them.
 */
package com.obrivio.common.exception;

/**
 * Exception simulating internal error of a program
 *
 */
public class LogicException extends CommonException {
    public LogicException(String message) {
        super(message);
    }

    public LogicException(Throwable e) {
        super(e);
    }

    public LogicException(Throwable e, String message) {
        super(e, message);
    }
}
