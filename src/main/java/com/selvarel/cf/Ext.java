/*
 * Plain holder of one extension attribute, an id and its raw value, as passed to CFJni.AddExt and
 * listed in UnionExts.
 */
package com.selvarel.cf;

// 扩展属性
public class Ext {
    public int nId;	        // 扩展属性 ID
    public byte[] extAttr;	// 扩展属性值

    public Ext() {
    }

    public Ext(int nId, byte[] extAttr) {
        this.nId = nId;
        this.extAttr = extAttr;
    }
}
