/*
 * Formats a timestamp given in seconds as local-time text, using a pattern the caller chooses.
 */
package com.cyvelix.civ_ex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 把秒级时间戳按pattern（如"yyyy-MM-dd HH:mm:ss"）格式化为本地时间
	 */
	public static String getStrTimeFormat(long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Date takes milliseconds, so the seconds are multiplied by 1000. The multiplication is
		// done in long, so large timestamps do not overflow.
		return sdf.format(new Date(time * 1000));
	}
}
