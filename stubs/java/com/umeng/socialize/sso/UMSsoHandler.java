// Stand-in for the Umeng social SDK: base of the per-platform sign-in handlers. The local stand-in
// always reports the platform's client as installed.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    /** The code this handler is looked up by (SocializeConfig.getSsoHandler). */
    public abstract int getRequestCode();

    public boolean isClientInstalled() {
        return true;
    }

    /** Makes this handler known to every UMSocialService. */
    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}
