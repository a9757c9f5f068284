/*
 * Enumerates apron description types, each holding a code and a display text that are the same
 * string. toString shows the text, getByCode finds a constant by its text, and getList returns all
 * constants in declaration order.
 */
package com.galsalix.galsalix_android.apron;

import java.util.Arrays;
import java.util.List;

public enum Description {
    TABARD("TABARD", "TABARD"),
    WRAP_AROUND("WRAP AROUND", "WRAP AROUND"),
    TOP("TOP", "TOP"),
    KILT("KILT", "KILT"),
    SINGLE_SIDED("SINGLE SIDED", "SINGLE SIDED"),
    TABLE_MOUNTED("TABLE MOUNTED", "TABLE MOUNTED"),
    THYROID("THYROID", "THYROID"),
    LOWER_LEG("LOWER LEG", "LOWER LEG"),
    ARM("ARM", "ARM"),
    HEAD("HEAD", "HEAD"),
    OTHER("OTHER", "OTHER");

    private String code;
    private String text;

    Description(String code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return getText();
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Compares against the text, not the code, and is case-sensitive. Since both strings are equal
     * for each constant, "WRAP AROUND" finds WRAP_AROUND. No match or null input returns null.
     */
    public static Description getByCode(String code) {
        for(Description description : values()) {
            if(description.getText().equals(code)) {
                return description;
            }
        }

        return null;
    }

    public static List<Description> getList() {
        return Arrays.asList(Description.values());
    }
}
