// Stand-in for the Umeng social SDK: the platforms the sign-in stand-in knows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
