// Stand-in for the RongCloud IM SDK: thrown when a content class lacks @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
