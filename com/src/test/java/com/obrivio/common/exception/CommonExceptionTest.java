/*
 * Checks how CommonException subclasses chain causes: the chained message lists each exception
 * with its class name from outer to root, joined by a newline and "<- ", the root is the innermost
 * cause, and the chained trace holds each exception's text with its own frames.
 */
package com.obrivio.common.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class CommonExceptionTest {
    @Test
    public void chainsMessagesTracesAndRoot() {
        IOException io = new IOException("disk full");
        LogicException inner = new LogicException(io, "save failed");
        LogicException outer = new LogicException(inner, "export failed");

        assertEquals("[com.obrivio.common.exception.LogicException]: export failed"
                     + "\n<- [com.obrivio.common.exception.LogicException]: save failed"
                     + "\n<- [java.io.IOException]: disk full", outer.getChainedMessage());
        assertSame(io, outer.getRootException());

        String trace = inner.getChainedTrace();
        assertTrue(trace, trace.startsWith(LogicException.class.getName() + ": save failed"));
        int ioAt = trace.indexOf("java.io.IOException: disk full");
        assertTrue(trace, ioAt > 0);
        // Frames of the save-failed exception come before the IOException line and frames of the
        // IOException after it.
        assertTrue("each trace has its frames", trace.indexOf("\tat ") < ioAt);
        assertTrue(trace.lastIndexOf("\tat ") > ioAt);
    }

    @Test
    public void exceptionWithoutParentIsItsOwnRoot() {
        ServiceException service = new ServiceException();
        // A no-argument exception has an empty message after the colon, while a null message
        // passed in shows as <no message>.
        assertEquals("[com.obrivio.common.exception.ServiceException]: ", service.getChainedMessage());
        assertSame(service, service.getRootException());
        assertEquals(service.getTrace(), service.getChainedTrace());

        assertEquals("[com.obrivio.common.exception.LogicException]: <no message>",
                     new LogicException((String)null).getChainedMessage());
    }
}
