package com.cyvelix.civ_ex.protocol;

/**
 * 业务codes
 **/
public class BusinessCode {

    /**
     * 登录信息
     */
    public final static int BUSI_CODE_LOGIN = 1;

    /**
     * 获取邮件列表
     */
    public final static int BUSI_CODE_EMAILS = 2;

    /**
     * 获取邮件内容
     */
    public final static int BUSI_CODE_EMAIL_CONTENT = 3;

    /**
     * 校验密码正确性
     */
    public final static int BUSI_CODE_CHECK_PWD = 4;

    /**
     * 修改密码
     */
    public final static int BUSI_CODE_ALTER_PWD = 5;

    /**
     * 修改邮箱
     */
    public final static int BUSI_CODE_ALTER_MAILBOX = 6;

    /**
     * 修改手机
     */
    public final static int BUSI_CODE_ALTER_MOBILE = 7;

    /**
     * 获取资金
     */
    public final static int BUSI_CODE_GAIN_FUND = 8;

    /**
     * 获取持仓
     */
    public final static int BUSI_CODE_POSITION = 9;

    /**
     * 产品行情
     */
    public final static int BUSI_CODE_PRODUCT_QUOTE = 12;
    
    /**
     * 产品行情刷新
     */
    public final static int BUSI_CODE_PRODUCT_QUOTE_REFRESH=120;

    /**
     * 分时走势
     */
    public final static int BUSI_CODE_TIME_SHARING_TREND = 13;

    /**
     * 报价
     */
    public final static int BUSI_CODE_OFFER = 14;

    /**
     * 成交明细
     */
    public final static int BUSI_CODE_DEAL_DETAIL = 15;

    /**
     * 用户信息
     */
    public final static int BUSI_CODE_USERINFO_RE = 16;

    /**
     * 石价行情——行情分类
     */
    public final static int BUSI_CODE_QUOTATION_CHART = 201;

    /**
     * 行情图表——工作时间
     */
    public final static int BUSI_CODE_QUOTATION_CHART_WORKTIME = 2010;

    /**
     * 行情图表——报表
     */
    public final static int BUSI_CODE_QUOTATION_CHART_REPORT = 2011;

    /**
     * 行情图表——PV图数据
     */
    public final static int BUSI_CODE_QUOTATION_CHART_PVDATA = 2012;

    /**
     * 行情图表——PV图明细
     */
    public final static int BUSI_CODE_QUOTATION_CHART_DETAIL = 2013;

    /**
     * 市场行情-挂单
     */
    public final static int BUSI_CODE_HQ_GUADAN = 301;

    /**
     * 市场行情-询单
     */
    public final static int BUSI_CODE_HQ_RENGOU = 302;

    /**
     * 市场行情-报价
     */
    public final static int BUSI_CODE_HQ_DYPRICE = 303;

    /**
     * 市场行情-要约
     */
    public final static int BUSI_CODE_HQ_YAOYUE = 304;

    /**
     * 市场行情-挂单响应
     */
    public final static int BUSI_CODE_HQ_GUADAN_RE = 305;

    /**
     * 市场行情-询单响应
     */
    public final static int BUSI_CODE_HQ_RENGOU_RE = 306;

    /**
     * 市场行情-报价响应
     */
    public final static int BUSI_CODE_HQ_DYPRICE_RE = 307;

    /**
     * 市场行情-要约响应
     */
    public final static int BUSI_CODE_HQ_YAOYUE_RE = 308;

    /**
     * 市场行情-搜索响应
     */
    public final static int BUSI_CODE_SEARCH = 309;

    /**
     * 新闻------------------主分类
     */
    public final static int BUSI_CODE_INFOR_MODULE = 310;

    /**
     * 新闻-------------------各分类下的项
     */
    public final static int BUSI_CODE_INFOR_MODULE_CONTENT = 311;

    /**
     * 新闻-------------------具体新闻内容
     */
    public final static int BUSI_CODE_INFOR_MODULE_CONTENT_DETAILS = 312;

    /**
     * 行情图表——K线图
     */
    public final static int BUSI_CODE_GUADAN_KCHART = 904;

    /**
     * 行情图表——配对K线图
     */
    public final static int BUSI_CODE_PEIDUI_KCHART = 903;

    /**
     * 交易登录
     */
    public final static int BUSI_CODE_TRADELOGIN = 901;

    /**
     * 交易登录验证
     */
    public final static int BUSI_CODE_TRADELOGON_VERIFY = 905;

    /**
     * 涨跌分析
     */
    public final static int BUSI_CODE_RISEFALL = 902;

    /**
     * 行情图表——挂单K线
     */
    public final static int BUSI_CODE_HQ_GUADAN_CHART_ALL = 205;

    /**
     * 行情图表——挂单K线数据
     */
    public final static int BUSI_CODE_HQ_GUADAN_CHART_DATA = 203;

    /**
     * 行情图表——挂单K线报表
     */
    public final static int BUSI_CODE_HQ_GUADAN_CHART_REPORT = 204;

    /**
     * 行情图表——挂单K线工作时间
     */
    public final static int BUSI_CODE_HQ_GUADAN_CHART_WORKTIME = 202;

    /**
     * 身份校验
     */
    public final static int BUSI_CODE_IDENTITY = 888;

    /**
     * 心跳
     */
    public final static int BUSI_CODE_HEARTBEAT = 999;

}
