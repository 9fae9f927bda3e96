package com.selvarel.cf;

/**
 * Holds the status and the extension array that GetExt returns together.
 */
public class UnionExts {
	public int ret;		//状态
	public Ext[] exts;		//扩展权限结构体数组
}
