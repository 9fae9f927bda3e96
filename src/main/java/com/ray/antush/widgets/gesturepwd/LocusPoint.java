/*
 * A mutable point with x and y coordinates, a grid index and one of three state codes, all kept in
 * public fields.
 */
package com.ray.antush.widgets.gesturepwd;

public class LocusPoint {

	public static int STATE_NORMAL = 0;// 正常状态
	public static int STATE_CHECK = 1;// 选中状态
	public static int STATE_CHECK_ERROR = 2;// 错误状态

	/**
	 * Starts at 0, the same value STATE_NORMAL is given.
	 */
	public int state = 0;// 状态
	public int index = 0;// 按下位置的序号，从左上角向右下依次数（0，1，2，3，4，5，6，7，8）
	public float x;
	public float y;

	public LocusPoint() {
	}

	public LocusPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
