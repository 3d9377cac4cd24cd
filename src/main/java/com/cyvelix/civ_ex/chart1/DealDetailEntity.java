/*
 * Plain data holder for one trade-detail row; id, time, price and turnover are kept as strings,
 * and the no-arg constructor leaves them null.
 */
package com.cyvelix.civ_ex.chart1;

/**
 * 商品实时报价-成交明细
 */

public class DealDetailEntity {
    public String id;
    public String time;
    public String price;
    public String turnover;

    public DealDetailEntity(String id, String time, String price, String turnover) {
        this.id = id;
        this.time = time;
        this.price = price;
        this.turnover = turnover;
    }

    public DealDetailEntity() {
    }
}
