// Stand-in for the Umeng social SDK: the registry of sign-in handlers, looked up by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private static final Map<Integer, UMSsoHandler> HANDLERS = new HashMap<>();

    /** Registers a handler under its request code (shared by every service instance). */
    public static void addHandler(UMSsoHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.put(handler.getRequestCode(), handler);
        }
    }

    /** The handler registered under this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        synchronized (HANDLERS) {
            return HANDLERS.get(requestCode);
        }
    }

    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            addHandler(handler);
        }
    }
}
