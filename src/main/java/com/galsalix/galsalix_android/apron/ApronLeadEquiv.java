/*
 * Three constants each hold a BigDecimal parsed from a decimal string, which keeps the scale: PB50
 * gives 0.50 with scale 2, not 0.5.
 */
package com.galsalix.galsalix_android.apron;

import java.math.BigDecimal;

public enum ApronLeadEquiv {

    PB25("0.25"),
    PB35("0.35"),
    PB50("0.50");

    private BigDecimal leadEquiv;

    ApronLeadEquiv(String leadEquiv) {
        this.leadEquiv = new BigDecimal(leadEquiv);
    }

    public BigDecimal getLeadEquiv() {
        return leadEquiv;
    }
}
