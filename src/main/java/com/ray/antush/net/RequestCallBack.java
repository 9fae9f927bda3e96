/*
 * Receives an asynchronous request's result, or the exception that ended it.
 */
package com.ray.antush.net;

public abstract interface RequestCallBack
{
	public abstract void handler(Object obj, Exception e);
}
