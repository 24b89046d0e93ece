package com.obrivio.common.log.log4j;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class RingBufferAsyncAppenderTest {
    @Test
    public void errorWritesItselfThenTheEventsHeldBeforeIt() {
        StringWriter out = new StringWriter();
        RingBufferAsyncAppender ring = new RingBufferAsyncAppender();
        ring.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        ring.setBufferSize(2);
        ring.setThreshold(Level.DEBUG);
        ring.activateOptions();

        Logger logger = Logger.getLogger("gearbox");
        logger.setAdditivity(false);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(ring);

        logger.debug("pushed out of the buffer");
        logger.debug("rotations 1990");
        logger.info("gear 2");
        logger.error("shift failed");
        ring.close();

        assertEquals("INFO gear 2\n"
                     + "ERROR shift failed\n"
                     + "ERROR ============= START OF TEMPORARY BUFFER DUMP ============\n"
                     + "DEBUG rotations 1990\n"
                     + "INFO gear 2\n"
                     + "ERROR ============= END OF TEMPORARY BUFFER DUMP ============\n",
                     out.toString().replace(System.lineSeparator(), "\n"));
    }
}
