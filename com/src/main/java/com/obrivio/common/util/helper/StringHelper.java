package com.obrivio.common.util.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String utilities shared by the common library.
 *
 */
public class StringHelper {
    private StringHelper() {
        super();
    }

    /**
     * @return the stack trace of the throwable as printStackTrace prints it
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();

        e.printStackTrace(new PrintWriter(sw));

        return sw.toString();
    }

    /**
     * Replaces every literal occurrence of what with with; no regular expression is used.
     */
    public static String replaceAll(String text, String what, String with) {
        return text.replace(what, with);
    }
}
