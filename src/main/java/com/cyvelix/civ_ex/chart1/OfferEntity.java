/*
 * Holds a three-level order book snapshot as strings: price and quantity for buy levels one to
 * three and sell levels one to three, plus weiBi and weiCha, with nothing parsed or checked.
 */
package com.cyvelix.civ_ex.chart1;

/**
 * K线-商品实时报价-报价
 */

public class OfferEntity {
    public String buyOnePrice;
    public String buyOneNum;
    public String buyTwoPrice;
    public String buyTwoNum;
    public String buyThreePrice;
    public String buyThreeNum;

    public String sellOnePrice;
    public String sellOneNum;
    public String sellTwoPrice;
    public String sellTwoNum;
    public String sellThreePrice;
    public String sellThreeNum;

    public String weiBi;
    public String weiCha;


    /**
     * Argument order differs from field order: weiBi and weiCha come first, then sell levels one
     * to three, then buy levels one to three, each as price then quantity; since every parameter
     * is a String, a swapped group still compiles.
     */
    public OfferEntity(String weiBi, String weiCha, String sellOnePrice, String sellOneNum, String sellTwoPrice, String sellTwoNum, String sellThreePrice, String sellThreeNum, String buyOnePrice, String buyOneNum, String buyTwoPrice, String buyTwoNum, String buyThreePrice, String buyThreeNum) {
        this.weiBi = weiBi;
        this.weiCha = weiCha;
        this.sellOnePrice = sellOnePrice;
        this.sellOneNum = sellOneNum;
        this.sellTwoPrice = sellTwoPrice;
        this.sellTwoNum = sellTwoNum;
        this.sellThreePrice = sellThreePrice;
        this.sellThreeNum = sellThreeNum;
        this.buyOnePrice = buyOnePrice;
        this.buyOneNum = buyOneNum;
        this.buyTwoPrice = buyTwoPrice;
        this.buyTwoNum = buyTwoNum;
        this.buyThreePrice = buyThreePrice;
        this.buyThreeNum = buyThreeNum;
    }

    public OfferEntity() {
    }
}
