package com.selvarel.cf;

/**
 * Holds the status and the certificate permission array that GetPri returns together.
 */
public class UnionPris {
	public int ret;		//状态
	public Pri[] pris;		//证书权限结构体数组
}
