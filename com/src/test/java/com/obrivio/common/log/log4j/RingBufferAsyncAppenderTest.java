/*
 * Tests that the ring appender writes events passed by its threshold and, on an error, then dumps
 * the events it holds between start and end lines. logger makes the ring the only appender of a
 * named logger, writing level and message to a string writer. written closes the ring before
 * reading and turns line separators into \n.
 */
package com.obrivio.common.log.log4j;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class RingBufferAsyncAppenderTest {
    private final StringWriter out = new StringWriter();

    private Logger logger(String name, RingBufferAsyncAppender ring, int bufferSize) {
        ring.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        ring.setBufferSize(bufferSize);
        ring.activateOptions();

        Logger logger = Logger.getLogger(name);
        logger.setAdditivity(false);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(ring);
        return logger;
    }

    private String written(RingBufferAsyncAppender ring) {
        ring.close();
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void errorWritesItselfThenTheEventsHeldBeforeIt() {
        RingBufferAsyncAppender ring = new RingBufferAsyncAppender();
        ring.setThreshold(Level.DEBUG);
        Logger logger = logger("gearbox", ring, 2);

        // With a buffer of two, the first debug event is pushed out by the next two, so the dump
        // holds rotations 1990 and gear 2; only the info and error events are written directly.
        logger.debug("pushed out of the buffer");
        logger.debug("rotations 1990");
        logger.info("gear 2");
        logger.error("shift failed");

        assertEquals("INFO gear 2\n"
                     + "ERROR shift failed\n"
                     + "ERROR ============= START OF TEMPORARY BUFFER DUMP ============\n"
                     + "DEBUG rotations 1990\n"
                     + "INFO gear 2\n"
                     + "ERROR ============= END OF TEMPORARY BUFFER DUMP ============\n",
                     written(ring));
    }

    @Test
    public void buffersWhenNoThresholdIsSet() {
        RingBufferAsyncAppender ring = new RingBufferAsyncAppender();
        Logger logger = logger("gearbox.default", ring, 100);

        // With no threshold set, the debug event is still held in the buffer and appears only in
        // the dump after the error.
        logger.debug("rotations 1990");
        logger.error("shift failed");

        assertEquals("ERROR shift failed\n"
                     + "ERROR ============= START OF TEMPORARY BUFFER DUMP ============\n"
                     + "DEBUG rotations 1990\n"
                     + "ERROR ============= END OF TEMPORARY BUFFER DUMP ============\n",
                     written(ring));
    }
}
