package com.obrivio.common.util.csv;

import com.obrivio.common.util.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for parsing CSV (comma separated values) strings.
 *
 */
public class CSVDecoder {
    public static final char SCSV_DELIMETER = ',';
    /**
     * Conditions are bit flags (16, 32, 64) combined in one int; states are plain values kept
     * apart from them.
     */
    private static final int SCSV_COND_IN_USUAL_TOKEN = 1 << 4;
    private static final int SCSV_COND_IN_ESCAPED_TOKEN = 1 << 5;
    private static final int SCSV_COND_ON_FIRST_ESCAPE = 1 << 6;
    private static final int SCSV_STATE_ON_DELIMETER = 2;
    private static final int SCSV_STATE_IN_TOKEN = 1;
    private static final char SCSV_ESCAPE = '"';
    private static final String strDoubleEscape = "\"\"";
    private static final String strEscape = "\"";

    private CSVDecoder() {
        super();
    }

    /**
     * Splits CSV string into tokens.
     *
     * <p>Is used for decoding values read from the CSV files.</p>
     *
     * @param csvText CSV text for processing
     * @return tokens read from the CSV text
     */
    public static String[] splitCSVString(String csvText) {
        int condition = 0;
        int state = CSVDecoder.SCSV_STATE_ON_DELIMETER;
        int startPos = 0;
        // csvText must not be null. Examples: "a,b" gives [a, b]; "a," gives [a, ""]; "," gives
        // ["", ""]; an empty string gives one empty token.
        char[] cText = csvText.toCharArray();
        List tokens = new ArrayList();
        String[] result = null;
        int cTextIndex = 0;

        while (cTextIndex < cText.length) {
            //TODO: check escape processing
            switch (state) {
                case CSVDecoder.SCSV_STATE_IN_TOKEN:
                    // An unquoted token ends at the next comma; quotes inside it are kept as they
                    // are.
                    if ((condition & CSVDecoder.SCSV_COND_IN_USUAL_TOKEN) != 0) {
                        //in usual token we always have only delimeter
                        if (cText[cTextIndex] == CSVDecoder.SCSV_DELIMETER) {
                            tokens.add(new String(cText, startPos, cTextIndex - startPos));
                            state = CSVDecoder.SCSV_STATE_ON_DELIMETER;
                            condition = 0;
                        }
                    } else if ((condition & CSVDecoder.SCSV_COND_IN_ESCAPED_TOKEN) != 0) {
                        if ((condition & CSVDecoder.SCSV_COND_ON_FIRST_ESCAPE) != 0) {
                            // The flag means the previous character was a quote; it is cleared
                            // here whatever the current character is.
                            condition ^= CSVDecoder.SCSV_COND_ON_FIRST_ESCAPE;

                            // Two quotes in a row are an escaped quote, so the token continues;
                            // the break leaves only the switch and the index still advances.
                            if (cText[cTextIndex] == CSVDecoder.SCSV_ESCAPE) {
                                //double escape, so we should receive something else
                                //in the next loop turn
                                break;
                            } else if (cText[cTextIndex] == CSVDecoder.SCSV_DELIMETER) {
                                //it's delimeter after escape
                                //text should be started from the next position after
                                //quotation and end is on the quotation
                                tokens.add(new String(cText, startPos + 1, cTextIndex - startPos - 2));
                                state = CSVDecoder.SCSV_STATE_ON_DELIMETER;
                                condition = 0;
                            }
                        } else {
                            if (cText[cTextIndex] == CSVDecoder.SCSV_ESCAPE) {
                                condition |= CSVDecoder.SCSV_COND_ON_FIRST_ESCAPE;
                            }
                        }
                    }

                    break;
                case CSVDecoder.SCSV_STATE_ON_DELIMETER:
                    if (cText[cTextIndex] == CSVDecoder.SCSV_DELIMETER) {
                        //empty token
                        tokens.add("");

                        //we should keep state as CSVDecoder.SCSV_STATE_ON_DELIMETER
                        state = CSVDecoder.SCSV_STATE_ON_DELIMETER;
                    } else if (cText[cTextIndex] == CSVDecoder.SCSV_ESCAPE) {
                        //start of the escaped token
                        state = CSVDecoder.SCSV_STATE_IN_TOKEN;
                        condition = CSVDecoder.SCSV_COND_IN_ESCAPED_TOKEN;
                        startPos = cTextIndex;
                    } else {
                        //usual symbol or assumption about bad formated CSV string
                        state = CSVDecoder.SCSV_STATE_IN_TOKEN;
                        condition = CSVDecoder.SCSV_COND_IN_USUAL_TOKEN;
                        startPos = cTextIndex;
                    }

                    break;
            }

            cTextIndex++;
        }

        //process last field
        switch (state) {
            case CSVDecoder.SCSV_STATE_IN_TOKEN:
                // For "a""b" in quotes the final quote leaves the flag set, so the quotes at both
                // ends are cut, giving a""b before the replacement below.
                if ((cTextIndex - 1) >= startPos) {
                    if ((condition & CSVDecoder.SCSV_COND_IN_ESCAPED_TOKEN) != 0) {
                        //first and last symbols are not needed, so not included
                        if ((condition & CSVDecoder.SCSV_COND_ON_FIRST_ESCAPE) != 0) {
                            tokens.add(new String(cText, startPos + 1, cTextIndex - startPos - 2));
                        } else {
                            // A quoted field with no closing quote keeps its opening quote.
                            tokens.add(new String(cText, startPos, cTextIndex - startPos));
                        }
                    } else {
                        tokens.add(new String(cText, startPos, cTextIndex - startPos));
                    }
                }

                break;
            case CSVDecoder.SCSV_STATE_ON_DELIMETER:
                // Input that is empty or ends with a comma yields a final empty token.
                tokens.add("");
                break;
        }

        result = new String[tokens.size()];

        for (int i = 0; i < tokens.size(); i++) {
            // Doubled quotes are collapsed in every token, quoted or not, so a""b becomes a"b.
            result[i] = (String)tokens.get(i);
            //TODO: very ineffective implementation of double quotation processing
            result[i] = StringHelper.replaceAll(result[i], strDoubleEscape, strEscape);
        }

        return result;
    }
}
