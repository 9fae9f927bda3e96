// Stand-in for the Umeng social SDK: a sign-in error.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SocializeException(String message) {
        super(message);
    }
}
