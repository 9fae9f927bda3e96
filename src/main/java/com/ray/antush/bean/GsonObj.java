/*
 * Contract for objects that supply a reflective Type and an interface name string.
 */
package com.ray.antush.bean;

import java.lang.reflect.Type;

public interface GsonObj {

    Type getTypeToken();
    String getInterface();

}
