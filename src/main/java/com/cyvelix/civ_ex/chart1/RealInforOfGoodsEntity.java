/*
 * Holds one snapshot of the instrument quote fields, all as unparsed strings.
 */
package com.cyvelix.civ_ex.chart1;

/**
 * K线-实时商品信息
 */

public class RealInforOfGoodsEntity {
    public String chengjiao;
    public String junjia;
    public String kaipan;
    public String zuigao;
    public String zuidi;
    public String zuoshou;
    public String zongliang;
    public String xianliang;
    public String zhangdie;
    public String fudu;

    /**
     * Parameters come in a different order from the field declarations (chengjiao, junjia,
     * zhangdie, kaipan, fudu, zuigao, zongliang, zuidi, xianliang, zuoshou); all are Strings, so a
     * misordered call still compiles.
     */
    public RealInforOfGoodsEntity(String chengjiao, String junjia, String zhangdie, String kaipan, String fudu, String zuigao, String zongliang, String zuidi, String xianliang, String zuoshou) {
        this.chengjiao = chengjiao;
        this.junjia = junjia;
        this.zhangdie = zhangdie;
        this.kaipan = kaipan;
        this.fudu = fudu;
        this.zuigao = zuigao;
        this.zongliang = zongliang;
        this.zuidi = zuidi;
        this.xianliang = xianliang;
        this.zuoshou = zuoshou;
    }

    public RealInforOfGoodsEntity() {
    }
}
