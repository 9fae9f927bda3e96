/*
 * Pairs a status code with a byte array, as returned by CFJni.Dec(long) and the byte-returning
 * Save overloads; neither constructor sets bArray, so it starts null.
 */
package com.selvarel.cf;

public class UnionByteArray {
    //状态
    public int ret;

    //字节流
    public byte[] bArray;

    public UnionByteArray() {
        //构造器
    }

    public UnionByteArray(int ret) {
        //自定义构造器
        this.ret = ret;
    }

    public int GetRet() { return ret;  }

    public void SetRet(int v) { ret = v;  }

    public byte[] GetByteArray() { return bArray;  }

    public void SetByteArray(byte[] v) {  bArray = v;  }
}
