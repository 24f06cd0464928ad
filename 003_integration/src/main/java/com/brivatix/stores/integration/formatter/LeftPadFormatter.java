/*
 * Formats a value as its string left-padded with padChar up to size characters. A null value
 * becomes an empty string, so it yields size pad characters.
 */
package com.brivatix.stores.integration.formatter;

import com.brivatix.stores.integration.IFormatter;

import org.apache.commons.lang.StringUtils;

public class LeftPadFormatter implements IFormatter {
    char padChar;
    int size;

    public LeftPadFormatter() {
    }

    public String format(Object o) {
        if (o == null) {
            o = "";
        }
        // Strings already at or beyond size are returned unchanged, not truncated.
        return StringUtils.leftPad(o.toString(), size, padChar);
    }

    public void setPadChar(char padCharacter) {
        this.padChar = padCharacter;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
