/*
 * Holds one emoticon as public fields: its name, its EmoType and a URL.
 */
package com.ray.antush.widgets.chat;

public class EmoEntity
{

	//Emo的名字
	public String emo_name;
	
	public EmoType type;
	
	public String emo_url;
}
