/*
 * Lists the file categories as constants of one nested enum.
 */
package com.ray.antush.util;

public class FileCategoryHelper {
	
	public static enum FileCategory {
		All, Music, Video, Picture, Theme, Doc, Zip, Apk, Custom, Other, Favorite, 
	}
}
