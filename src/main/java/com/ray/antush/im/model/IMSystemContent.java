package com.ray.antush.im.model;

/**
 * 系统消息
 */
public class IMSystemContent
{
	
}
