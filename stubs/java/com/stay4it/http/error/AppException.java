// Stand-in for the com.stay4it.http request library (not served by any registry): the error
// handed to a callback's onFailure. getMessage() is the text the screens show.
package com.stay4it.http.error;

public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    /** What kind of failure this is. */
    public enum ErrorType {
        /** The server answered, but refused the request or answered with an HTTP error. */
        SERVER,
        /** No answer: connection refused, timeout, unknown host, broken stream. */
        IO,
        /** The answer could not be read into the expected type. */
        JSON,
        /** The request was cancelled. */
        CANCEL,
        /** Any other failure raised by the client's own code. */
        MANUAL
    }

    public final ErrorType type;
    /** HTTP status code when there was one, otherwise 0. */
    public final int statusCode;

    public AppException(ErrorType type, String message) {
        this(type, 0, message);
    }

    public AppException(int statusCode, String message) {
        this(ErrorType.SERVER, statusCode, message);
    }

    public AppException(ErrorType type, int statusCode, String message) {
        super(message);
        this.type = type;
        this.statusCode = statusCode;
    }

    public AppException(ErrorType type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
        this.statusCode = 0;
    }

    @Override
    public String toString() {
        return "AppException{" + type + (statusCode != 0 ? " " + statusCode : "") + ": " + getMessage() + "}";
    }
}
