/*
 * Declares only a private static String-to-Integer map, with no accessors.
 */
package com.ray.antush.cache;

import java.util.HashMap;
import java.util.Map;

public class MyEffTimeCache {

     private static Map<String, Integer> cacheMap = new HashMap<String, Integer>();
	
	
}
