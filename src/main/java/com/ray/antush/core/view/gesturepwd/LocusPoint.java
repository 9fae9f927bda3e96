/*
 * Holds one lock-screen point: its x and y position, an index, and a state that starts at 0, the
 * STATE_NORMAL value.
 */
package com.ray.antush.core.view.gesturepwd;

/**
 * 锁屏的点
 *
 */
public class LocusPoint {

	/**普通状态*/
	public static int STATE_NORMAL = 0;
	/**选中状态*/
	public static int STATE_CHECK = 1;
	/**错误状态*/
	public static int STATE_CHECK_ERROR = 2;
	
	/**状态*/
	public int state = 0;
	/**索引*/
	public int index = 0;
	
	/**x坐标位置*/
	public float x ;
    /**y坐标位置*/
	public float y ;

	public LocusPoint() {}

	public LocusPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
