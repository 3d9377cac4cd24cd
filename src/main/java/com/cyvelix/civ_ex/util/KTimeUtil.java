/*
 * Maps a time in seconds to the end of the 5-, 15-, 30- or 60-minute bar that contains it. Every
 * public method delegates to one integer formula with a different bar length.
 */
package com.cyvelix.civ_ex.util;

/**
 * 分钟K线的时间：把一个时间（秒）换成它所在的5/15/30/60分钟段的结束时间（秒）。
 * 段从整点起算，含开始不含结束，例如10:00:00到10:04:59都属于结束于10:05的5分钟段。
 */
public class KTimeUtil {

	public static int timeToEndMin5(int time) {
		return timeToEnd(time, 5 * 60);
	}

	public static int timeToEndMin15(int time) {
		return timeToEnd(time, 15 * 60);
	}

	public static int timeToEndMin30(int time) {
		return timeToEnd(time, 30 * 60);
	}

	public static int timeToEndMin60(int time) {
		return timeToEnd(time, 60 * 60);
	}

	private static int timeToEnd(int time, int seconds) {
		// Integer division floors the time to the bar start, then one bar is added. For 5 minutes
		// at 10:00:00 (36000): 36000/300 = 120, (120+1)*300 = 36300, which is 10:05. At 36299 the
		// result is also 36300, and an exact boundary such as 36300 moves on to 36600.
		return (time / seconds + 1) * seconds;
	}
}
