package com.ray.core.util;

/**
 * 回调接口
 */
public interface Callback {

	/**
	 * 执行前
	 * 
	 */
	public void onBefore();

	/**
	 * 执行中
	 * 
	 */
	public boolean onRun();

	/**
	 * 执行后
	 * 
	 */
	public void onAfter(boolean runResult);

}
