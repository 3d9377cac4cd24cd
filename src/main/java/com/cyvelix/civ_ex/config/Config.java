package com.cyvelix.civ_ex.config;

public class Config {
	
	/**
	 * Every page address in this file and in Constants is built from this host when the class
	 * loads, so changing it moves all of them together. The system property "civex.host" sets
	 * both hosts (tests and the start point it at this machine).
	 */
	public static final String WEB_SERVER_HOST = System.getProperty("civex.host", "203.0.113.146");
	public static final String SERVER_IP = System.getProperty("civex.host", "203.0.113.150");
	public static final String WX_APP_ID	= "YOUR_WX_APP_ID";//申请的app id;
	public static final int SERVER_PORT = 12008;
	/**
	 * Image width 60 and height 20 travel in the query string, so the server decides the size.
	 */
	public static final String SERVER_LOGINVERIFY_IMAGE = "http://"+WEB_SERVER_HOST+"/include/chkcode.php?width=60&height=20";
	public static final String SERVER_KEEPTRADELOGON = "https://"+WEB_SERVER_HOST+"/client/login/login.php?logintype=settime";
	public static final String SERVER_TRADELOGOUT = "https://"+WEB_SERVER_HOST+"/client/login/login.php?logintype=out";
	public static final String SERVER_UPDATEINFO = "http://"+WEB_SERVER_HOST+"/client/update/version_android.xml";
	/**
	 * Both buffers hold 1024 bytes.
	 */
	public static final int readBufferCapacity = 1024;
	public static final int sendBufferCapacity = 1024;

	
	/** 发送队列的容量 */
	public static final int send_queueCapacity = 100;

	public static final int ClientOutputThreadExit = 0;
	public static final long REPORT_REFRESH_TIME = 5000; 
	
}
