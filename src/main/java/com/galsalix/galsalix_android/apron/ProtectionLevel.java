/*
 * Enumerates apron protection levels, each pairing a text code such as "0.35" with the same number
 * as a BigDecimal. Two lookups map either a BigDecimal or a string back to a constant.
 * ConvertToString maps a BigDecimal to its code, and toString also shows the code, so a constant
 * prints as "0.25" through "2.0".
 */
package com.galsalix.galsalix_android.apron;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public enum  ProtectionLevel {
    PL_0_25("0.25", new BigDecimal("0.25")),
    PL_0_35("0.35", new BigDecimal("0.35")),
    PL_0_5("0.5", new BigDecimal("0.5")),
    PL_1_0("1.0", new BigDecimal("1.0")),
    PL_2_0("2.0", new BigDecimal("2.0"));

    private String code;
    int text;

    private BigDecimal value;

    ProtectionLevel(String code, BigDecimal value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String toString() {
        return getCode();
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * BigDecimal.equals compares scale as well as value. So new BigDecimal("1") (scale 0) does
     * not match new BigDecimal("1.0") (scale 1). Pass values built the same way as the constants,
     * from their codes. Null input throws.
     */
    public static ProtectionLevel getByCode(BigDecimal value) {
        if(value.equals(new BigDecimal("0.25"))) {
            return PL_0_25;
        } else if(value.equals(new BigDecimal("0.35"))) {
            return PL_0_35;
        } else if(value.equals(new BigDecimal("0.5"))) {
            return PL_0_5;
        } else if(value.equals(new BigDecimal("1.0"))) {
            return PL_1_0;
        }else if(value.equals(new BigDecimal("2.0"))) {
            return PL_2_0;
        }

        return null;
    }

    /**
     * Exact string match against the codes, so "0.5" gives PL_0_5 but "0.50" or ".5" gives null.
     * Null input throws.
     */
    public static ProtectionLevel getByCode(String valstring) {
        if(valstring.equals("0.25")) {
            return PL_0_25;
        } else if(valstring.equals("0.35")) {
            return PL_0_35;
        } else if(valstring.equals("0.5")) {
            return PL_0_5;
        } else if(valstring.equals("1.0")) {
            return PL_1_0;
        }else if(valstring.equals("2.0")) {
            return PL_2_0;
        }

        return null;
    }
    /**
     * Uses the same equality tests as the BigDecimal getByCode and returns the matching code
     * string. It returns an empty string when nothing matches, for example for new
     * BigDecimal("2"), whose scale 0 differs from "2.0". Null input throws.
     */
    public static String ConvertToString(BigDecimal value) {
        if(value.equals(new BigDecimal("0.25"))) {
            return "0.25";
        } else if(value.equals(new BigDecimal("0.35"))) {
            return "0.35";
        } else if(value.equals(new BigDecimal("0.5"))) {
            return "0.5";
        } else if(value.equals(new BigDecimal("1.0"))) {
            return "1.0";
        }else if(value.equals(new BigDecimal("2.0"))) {
            return "2.0";
        }

        return "";
    }

    /**
     * Arrays.asList gives a fixed-size list over a fresh copy of values(), so adding or removing
     * throws.
     */
    public static List<ProtectionLevel> getList() {
        return Arrays.asList(ProtectionLevel.values());
    }
}
