/*
 * An empty class with no fields or methods.
 */
package com.ray.antush.wxapi;

public class ShareConstant {

}
