/*
 * Holds the morning and afternoon open and close points plus transactionScreening as raw long
 * values; no conversion or ordering check is done, so callers must supply consistent units.
 */
package com.cyvelix.civ_ex.chart1;

/**
 * K线-实时报价-开市时间
 */

public class OpeningTimeEntity {
    public long openingTimeAm;
    public long closeTimeAm;
    public long openingTimePm;
    public long closeTimePm;
    public long transactionScreening;

    public OpeningTimeEntity(long openingTimeAm, long closeTimeAm, long openingTimePm, long closeTimePm, long transactionScreening) {
        this.openingTimeAm = openingTimeAm;
        this.closeTimeAm = closeTimeAm;
        this.openingTimePm = openingTimePm;
        this.closeTimePm = closeTimePm;
        this.transactionScreening = transactionScreening;
    }

    public OpeningTimeEntity() {
    }
}
