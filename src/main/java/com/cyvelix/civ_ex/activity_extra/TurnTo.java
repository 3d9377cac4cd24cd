/*
 * ITurnTo that opens a given activity class and copies extras from a map into the intent, choosing
 * the putExtra overload by each value's type. execute does nothing while no target class is set.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

/**
 * 用于页面间跳转的接口实现
 */
public class TurnTo implements ITurnTo {

	private Class mTargetClass;

	private Map<String, Object> extraMap;

	public TurnTo(){
		
	}
	
	public TurnTo(Class targetClass) {
		this.mTargetClass = targetClass;
	}

	@Override
	public void execute(Context context) {
		if (mTargetClass != null) {
			Intent intent = new Intent(context, mTargetClass);

			// A null map means no extras.
			if (extraMap != null) {
				Iterator<Map.Entry<String, Object>> iterator = extraMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();

					putExtra(intent, entry.getKey(), entry.getValue());
				}
			}

			context.startActivity(intent);
		}
	}

	private void putExtra(Intent intent, String key, Object param) {
		// Only Integer, String, Double, Float, Long and Boolean values are copied; any other type,
		// and null, is skipped with no error.
		if (param instanceof Integer) {
			intent.putExtra(key, (int) (Integer) param);
		} else if (param instanceof String) {
			intent.putExtra(key, (String) param);
		} else if (param instanceof Double) {
			intent.putExtra(key, (double) (Double) param);
		} else if (param instanceof Float) {
			intent.putExtra(key, (float) (Float) param);
		} else if (param instanceof Long) {
			intent.putExtra(key, (long) (Long) param);
		} else if (param instanceof Boolean) {
			intent.putExtra(key, (boolean) (Boolean) param);
		}
	}

	/**
	 * 返回目标类
	 * 
	 * @return
	 */
	public Class getTargetClass() {
		return this.mTargetClass;
	}

	/**
	 * 设置目标类
	 * 
	 * @param targetClass
	 */
	public void setTargetClass(Class targetClass) {
		this.mTargetClass = targetClass;
	}

	/**
	 * 返回额外参数
	 * 
	 * @return
	 */
	public Map getExtraMap() {
		return this.extraMap;
	}

	/**
	 * 设置额外参数
	 * 
	 * @param extraMap
	 */
	public void setExtraMap(Map extraMap) {
		// The map is kept by reference, so entries changed after this call appear in the next
		// execute.
		this.extraMap = extraMap;
	}
}
