/*
 * Carries one command as three private strings, with no accessors or behaviour.
 */
package com.ray.antush.im.model;

public class IMCommandContent extends IMMessageContent
{
	/**
	 * 指令的值
	 */
	private String data;
	
	/**
	 * 指令的name
	 */
	private String name;
	
	/**
	 * 指令发送者的guid
	 */
	private  String guid;
}
