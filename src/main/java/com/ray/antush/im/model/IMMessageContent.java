package com.ray.antush.im.model;

/**
 * 消息的基类
 */
public class IMMessageContent
{
	
}
