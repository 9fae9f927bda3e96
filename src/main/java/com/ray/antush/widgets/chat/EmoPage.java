/*
 * Plain holder of four integer counts and indexes for an emoticon page.
 */
package com.ray.antush.widgets.chat;

/**
 * 表情包bean
 *
 */
public class EmoPage
{
	public int groupCount;
	public int groupIndex;
	public int innerIndex;
	public int totalIndex;
}
