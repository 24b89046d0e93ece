package com.obrivio.common.exception;

import com.obrivio.common.util.helper.StringHelper;

import java.io.Serializable;

/**
 * The CommonException class is a superclass of all exceptions thrown by the server.
 * The CommonException is a chained class, which keeps track of all parent exceptions.
 *
 */
public abstract class CommonException extends Exception implements Serializable {
    /**
     * The parent is not passed to Throwable, so getCause stays null; the chain methods below
     * follow only this field.
     */
    protected Throwable parentException = null;

    /**
     * Constructs a CommonException with the given detail message and no parent exception.
     */
    public CommonException(String message) {
        this(null, message);
    }

    /**
     * @param e parent exception
     */
    public CommonException(Throwable e) {
        this(e, null);
    }

    /**
     * @param e       parent exception
     * @param message detailed message
     */
    public CommonException(Throwable e, String message) {
        super(message);

        parentException = e;
    }

    /**
     * @return parent exception of this exception
     */
    public Throwable getParentException() {
        return parentException;
    }

    /**
     * @return stack trace of this exception
     */
    public String getTrace() {
        // Formatting is left to StringHelper.
        return StringHelper.stackTraceToString(this);
    }

    /**
     * @return stack trace of the parent exception
     */
    public String getParentTrace() {
        return StringHelper.stackTraceToString(getParentException());
    }

    /**
     * @return stack trace of the root cause exception
     */
    public String getRootTrace() {
        return StringHelper.stackTraceToString(getRootException());
    }

    /**
     * @return root cause exception if parent exception is available, the current exception is returned otherwise
     */
    public Throwable getRootException() {
        // Recurses through CommonException parents only; the first parent of another type is
        // treated as the root even if it has its own cause. With no parent, this exception is its
        // own root.
        Throwable parent = getParentException();

        if (parent != null) {
            if (parent instanceof CommonException) {
                return ((CommonException)parent).getRootException();
            } else {
                return parent;
            }
        }

        return this;
    }

    /**
     * Returns chained message of the instance
     * The messages are chained in the similar to Java stack trace manner -
     * the most current exception is returned the first and the root cause exception is returned the last
     *
     * @return chained message of this exception
     */
    public String getChainedMessage() {
        Throwable parent = getParentException();
        String parentChainedMessage = null;

        if (parent != null) {
            if (parent instanceof CommonException) {
                parentChainedMessage = ((CommonException)parent).getChainedMessage();
            } else {
                parentChainedMessage = "[" + parent.getClass().getName() + "]: " + parent.getMessage();
            }
        }

        // For a LogicException "msg" wrapping an IOException "x" this gives
        // "[com.obrivio.common.exception.LogicException]: msg\n<- [java.io.IOException]: x". A
        // null message here prints "<no message>", but a null message of a parent of another type
        // prints "null".
        return "[" + getClass().getName() + "]: " + (getMessage() != null ? getMessage() : "<no message>")
               + (parentChainedMessage != null ? "\n<- " + parentChainedMessage : "");
    }

    /**
     * Returns chained traces of the instance
     * The traces are chained in similar to the standard stack trace manner -
     * the most current exception stack trace is returned the
     * first and the root cause exception stack trace is returned the last
     *
     * @return chained stack trace
     */
    public String getChainedTrace() {
        Throwable parent = getParentException();
        String parentTrace = null;

        if (parent != null) {
            if (parent instanceof CommonException) {
                parentTrace = ((CommonException)parent).getChainedTrace();
            } else {
                parentTrace = StringHelper.stackTraceToString(parent);
            }
        }

        // Traces are joined by a newline, this exception first and the root last; without a parent
        // only this trace is returned.
        return parentTrace != null
               ? getTrace() + "\n" + parentTrace
               : getTrace();
    }

}
