/*
 * Static, process-wide caches kept in unsynchronized HashMaps: byte arrays by key with Base64
 * conversion at the edges, nicknames by chat key, and two public Object maps open to direct use.
 */
package com.ray.antush.cache;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class MyPubCache {

	public static Map<String, Object> statusMap = new HashMap<String, Object>();

	public static Map<String,Object> linkmanMap = new HashMap<String,Object>();

	private static Map<String, byte[]> cacheMap = new HashMap<String, byte[]>();

    private static Map<String, String> cacheNameMap = new HashMap<String, String>();


	/**
	 * Null input is ignored, leaving any earlier entry in place; decoding with DEFAULT matches
	 * getBase64Value's encoding, so values round-trip.
	 */
	public static void setBase64Value(String key, String base64) {
        if (base64 != null) {
            byte[] value = Base64.decode(base64,Base64.DEFAULT);
            setValue(key,value);
        }
	}

    /**
     * Null keys are dropped; a stored null value reads back the same as a missing key.
     */
    public static void setValue(String key,byte[] value){
        if (key != null){
            cacheMap.put(key, value);
        }
    }
	
	public static byte[] getValue(String key){
		return cacheMap.get(key);
	}
	
	public static String getBase64Value(String key){
		byte[] value = getValue(key);
		return value == null ? null : Base64.encodeToString(value, Base64.DEFAULT);
	}

    public static String getNickName(String chatkey) {
        return cacheNameMap.get(chatkey);
    }

    public static void setNickName(String chatKey,String value) {
        cacheNameMap.put(chatKey, value);
    }

}
