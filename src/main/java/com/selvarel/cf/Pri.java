/*
 * Plain holder of one permission entry, certificate bytes and custom permission codes, as used by
 * CFJni.AddPri and UnionPris.
 */
package com.selvarel.cf;

// 权限信息
public class Pri {
    public byte[] cert; 	    // 用户证书
    public int[] customPri;  	// 自定义权限

    public Pri() {
    }

    public Pri(byte[] cert, int[] customPri) {
        this.cert = cert;
        this.customPri = customPri;
    }
}
