/*
 * Plain data holder for one point of the minute trend, with time, price, volume and turnover kept
 * as strings; the no-arg constructor leaves them null.
 */
package com.cyvelix.civ_ex.chart1;

/**
 * 商品实时报价-分时趋势报价
 */

public class MinuteEntity {
    public String time;
    public String price;
    public String volume;
    public String turnover;

    public MinuteEntity(String time, String price, String volume, String turnover) {
        this.time = time;
        this.price = price;
        this.volume = volume;
        this.turnover = turnover;
    }

    public MinuteEntity() {
    }
}
