/*
 * Field-only content type holding six strings, plus flag and effTime that default to zero.
 */
package com.ray.antush.im.model;

public class IMAtsContent extends IMMessageContent
{
	
	private String guid;
	
	private String url;
	
	private String link;
	
	private String title;
	
	private String content;
	
	private String extra;
	
	private int flag = 0;
	
	private int effTime = 0;
	
	
}
