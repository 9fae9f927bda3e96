/*
 * Mutable holder with public fields for a bucket, a token, a system time string and a URL prefix.
 */
package com.ray.antush.model;

public class QiniuToken {
	
	public String bucket;
	public String token;
	public String systime;
	public String prefixUrl;

}
