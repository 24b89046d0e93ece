package com.obrivio.common.util.csv;

import com.obrivio.common.exception.CommonException;
import com.obrivio.common.exception.LogicException;
import com.obrivio.common.util.helper.StringHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Helper to export objects to CSV (Comma-separated values) format.
 *
 */
public class CSVEncoder {
    private CSVEncoder() {
        super();
    }

    /**
     * Exports data from the data model to the OutputStream.
     *
     * @param dataModel   source data model
     * @param os          output stream
     * @throws IOException is thrown in case of problems with output stream
     * @throws CommonException is thrown in case of problems with the data model
     */
    public static void export(DataModel dataModel, OutputStream os)
            throws IOException, CommonException {
        // The writer is flushed but not closed, so the stream stays open for the caller; the
        // PrintWriter uses the platform default encoding.
        export(dataModel, new PrintWriter(os));
    }

    /**
     * Exports data from the data model to the PrintWriter.
     *
     * @param dataModel   source data model
     * @param pw          output writer
     * @throws IOException is thrown in case of problems with output stream
     * @throws CommonException is thrown in case of problems with the data model
     */
    public static void export(DataModel dataModel, PrintWriter pw)
            throws IOException, CommonException {
        StringBuffer result = new StringBuffer();
        // The model's counts are read once, before any writing.
        int columns = dataModel.getColumnCount();
        int rows = dataModel.getRowCount();
        int flush = dataModel.getFlushCount();

        // Zero rows are allowed and write only the header; at least one column is required.
        if (columns <= 0 || rows < 0) {
            throw new LogicException("Incorrect value of coulmn count [" + columns + "] or row count [" + rows + "]");
        }

        // getColumnName is called only when needHeader returns true. Records end with "\n" on
        // every platform.
        if (dataModel.needHeader()) {
            for (int i = 0; i < columns - 1; i++) {
                result.append(getCSVString(dataModel.getColumnName(i))).append(',');
            }

            result.append(getCSVString(dataModel.getColumnName(columns - 1))).append("\n");
        }

        for (int r = 0, f = 0; r < rows; r++) {
            for (int c = 0; c < columns - 1; c++) {
                result.append(getCSVString(dataModel.get(c, r))).append(',');
            }

            result.append(getCSVString(dataModel.get(columns - 1, r))).append("\n");

            // f counts rows buffered since the last write. With flush 2, rows 0 to 2 are written
            // together, then every two rows; flush 0 or any negative value other than NO_FLUSH
            // writes every row. With NO_FLUSH the whole output is held in memory until the end.
            if (f >= flush && flush != DataModel.NO_FLUSH) {
                pw.print(result.toString());
                pw.flush();
                f = 0;
                result = new StringBuffer();
            }

            f++;
        }

        // Writes whatever rows remain after the last periodic flush.
        pw.print(result.toString());
        pw.flush();

        // PrintWriter keeps its stream's errors to itself, so they are asked for here.
        if (pw.checkError()) {
            throw new IOException("Error writing to the output stream");
        }
    }

    /**
     * Encodes a string to the CSV format, enclosing it in quotation characters and doubling inner ones.
     *
     * @param str  source string
     * @return string value in the CSV format
     */
    public static String getCSVString(String str) {
        // Null becomes an empty, unquoted field; every other value is always quoted, e.g. he said
        // "hi" becomes "he said ""hi""".
        if (str == null) {
            return "";
        }

        //TODO: can be optimized by doing only one time check of the string if it has to be escaped
        str = StringHelper.replaceAll(str, "\"", "\"\"");
        str = "\"" + str + "\"";

        return str;
    }

    /**
     * Encodes an object to the CSV format, enclosing it in quotation characters and doubling inner ones.
     *
     * Internally use the same method <tt>String CSVEncoder.getCSVString(String str)</tt>
     * after converting an object to its string representation.
     *
     * @param obj  source object
     * @return string value in the CSV format
     */
    public static String getCSVString(Object obj) {
        // Null objects are caught before toString is called.
        return getCSVString(obj == null ? null : obj.toString());
    }

    /**
     * DataModel specifies interface for accessing data for CSV export.
     *
     */
    public interface DataModel {
        // Value of flush constant, which means that no flush will be done during the export
        public static final int NO_FLUSH = -1;

        /**
         * @return number of columns in the data to export
         * @throws CommonException is thrown in case of error
         */
        public int getColumnCount()
                throws CommonException;

        /**
         * @return number of rows in the data to export
         * @throws CommonException is thrown in case of error
         */
        public int getRowCount()
                throws CommonException;

        /**
         * @return returns an object from the data source
         * @throws CommonException is thrown in case of error
         */
        public Object get(int c, int r)
                throws CommonException;

        /**
         * @return flush count in the data to export
         * @throws CommonException is thrown in case of error
         */
        public int getFlushCount()
                throws CommonException;

        /**
         * An export can write column names as first CSV record.
         *
         * @return true if you want to write the first CSV record into the export stream
         */
        public boolean needHeader()
                throws CommonException;

        /**
         * @param c number of the column
         * @return column name, can be ignored if needHeader() returned false
         * @throws CommonException is thrown in case of error
         */
        public String getColumnName(int c)
                throws CommonException;
    }
}
