package com.ray.antush.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Reply to the request for an SMS verification code (code 2): result "1" when it was sent.
 */
public class ObtainNoteCode implements GsonObj {

	@Expose
	private String result;

	@Override
	public Type getTypeToken() {
		return new TypeToken<ObtainNoteCode>() {
		}.getType();
	}

	@Override
	public String getInterface() {
		// the path after the server address that RequestUtil posts to
		return "api";
	}

	public String getResult() {
		return result;
	}
}
