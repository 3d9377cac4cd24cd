package com.cyvelix.civ_ex.androidcharts.view;

/**
 * 图表通用常量接口
 * 
 * */
public interface IViewConst {
}
