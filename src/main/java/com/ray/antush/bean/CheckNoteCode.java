package com.ray.antush.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Reply to checking an SMS verification code (code 3): result "1" when the code is right.
 */
public class CheckNoteCode implements GsonObj {

	@Expose
	private String result;

	@Override
	public Type getTypeToken() {
		return new TypeToken<CheckNoteCode>() {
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
