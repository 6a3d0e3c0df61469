/*
 * Text clean-up used before a value is stored: null becomes "" and surrounding blanks go.
 */
package com.ralnedor.gpsmessenger.util;

public class TextConverter {
    public static String convert(String text) {
        return text == null ? "" : text.trim();
    }
}
