// Stand-in for the RongCloud IM SDK: the annotation that names a message content type.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * value is the object name sent over the relay; flag says whether the message is stored
 * (ISPERSISTED) and counted as unread (ISCOUNTED, which includes ISPERSISTED).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
