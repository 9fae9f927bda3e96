/*
 * Lists the three kinds of emoticon group: normal, custom and favorite.
 */
package com.ray.antush.widgets.chat;

/**
 * 代表组中表情类型
 *
 */
public enum EmoType
{
	normal, custom, favorite
}
