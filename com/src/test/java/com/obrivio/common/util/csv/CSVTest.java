/*
 * Tests the CSV decoder's splitting and the encoder's export. model builds a DataModel from a
 * column count, rows indexed row then column, and a flush count, always asking for a header named
 * col0, col1 and so on.
 */
package com.obrivio.common.util.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obrivio.common.exception.LogicException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

public class CSVTest {
    private static CSVEncoder.DataModel model(int columns, Object[][] rows, int flush) {
        return new CSVEncoder.DataModel() {
            public int getColumnCount() {
                return columns;
            }

            public int getRowCount() {
                return rows.length;
            }

            public Object get(int c, int r) {
                return rows[r][c];
            }

            public int getFlushCount() {
                return flush;
            }

            public boolean needHeader() {
                return true;
            }

            public String getColumnName(int c) {
                return "col" + c;
            }
        };
    }

    @Test
    public void splitsQuotedAndEmptyFields() {
        // Quoted fields keep their commas, a doubled quote inside quotes becomes one quote, and
        // nothing between commas or after a trailing comma is an empty field; an empty line gives
        // one empty field.
        assertArrayEquals(new String[] {"Gear, 1", "say \"hi\"", "", "plain", ""},
                          CSVDecoder.splitCSVString("\"Gear, 1\",\"say \"\"hi\"\"\",,plain,"));
        assertArrayEquals(new String[] {"", "\""}, CSVDecoder.splitCSVString("\"\",\"\"\"\""));
        assertArrayEquals(new String[] {""}, CSVDecoder.splitCSVString(""));
    }

    @Test
    public void exportsHeaderAndRowsThatSplitBack() throws Exception {
        Object[][] rows = {{"1", 1000}, {"R", null}, {"a \"b\", c", 2000}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CSVEncoder.export(model(2, rows, 1), out);

        // Header plus three rows gives four lines; values are quoted, and a null is written as
        // nothing, so the R row ends in a bare comma.
        String[] lines = out.toString().split("\n");
        assertEquals(4, lines.length);
        assertEquals("\"col0\",\"col1\"", lines[0]);
        assertEquals("\"1\",\"1000\"", lines[1]);
        assertEquals("\"R\",", lines[2]);
        // The row with quotes and a comma is checked by splitting it back rather than by its exact
        // text.
        assertArrayEquals(new String[] {"a \"b\", c", "2000"}, CSVDecoder.splitCSVString(lines[3]));
    }

    @Test(expected = LogicException.class)
    public void rejectsModelWithoutColumns() throws Exception {
        CSVEncoder.export(model(0, new Object[0][], 1), new ByteArrayOutputStream());
    }

    @Test(expected = IOException.class)
    public void reportsStreamThatFailsToWrite() throws Exception {
        // Every write fails, so export is expected to pass the IOException on.
        CSVEncoder.export(model(1, new Object[][] {{"1"}}, 1), new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
    }
}
