// Stand-in for the Umeng social SDK: what a share carried (nothing is read from it here).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
