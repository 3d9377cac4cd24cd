package com.cyvelix.civ_ex.protocol;

/**
 * 数据定义
 **/
public class DataDefine {

    /**
     * 日k线
     */
    public static final int KT_DAY = 1;

    /**
     * 周k线
     */
    public static final int KT_WEEK = 2;

    /**
     * 月k线
     */
    public static final int KT_MONTH = 3;

    /**
     * 5分k线
     */
    public static final int KT_MIN5 = 4;

    /**
     * 15分k线
     */
    public static final int KT_MIN15 = 5;

    /**
     * 30分k线
     */
    public static final int KT_MIN30 = 6;

    /**
     * 60分k线
     */
    public static final int KT_MIN60 = 7;

}
