/*
 * Thin wrapper over Gson that builds a new Gson on each call; a null object serializes to null,
 * and parse failures are logged and return null instead of throwing.
 */
package com.ray.core.util;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil{
	public static String toJson(Object obj){
		if(obj==null){
			return null;
		}
		Gson gson = new Gson();
		return gson.toJson(obj);
	}

	/**
	 * Parse errors are logged and return null.
	 */
	public static <T> T toObject(String json, Class<T> clzz){
		Gson gson = new Gson();
		T obj=null;
		try{
			obj=gson.fromJson(json, clzz);
		}catch(Exception e){
			Log.e("GsonUtil", e.getMessage());
		}
		return obj;
	}

	/**
	 * Takes a Type, such as one from Gson's TypeToken, for generic targets like lists; the caller
	 * casts the result.
	 */
	public static Object toObject(String json, Type token){
		Gson gson = new Gson();
		Object obj=null;
		try{
			obj = gson.fromJson(json,token);
		}catch(Exception e){
			Log.e("GsonUtil", e.getMessage());
		}
		return obj;
	}
}
