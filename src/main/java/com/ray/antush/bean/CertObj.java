package com.ray.antush.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The user's key material (code 13): private and public key as Base64 text and the key password.
 */
public class CertObj implements GsonObj {

	@Expose
	private String pri;

	@Expose
	private String pub;

	@Expose
	private String pwd;

	@Override
	public Type getTypeToken() {
		return new TypeToken<CertObj>() {
		}.getType();
	}

	@Override
	public String getInterface() {
		// the path after the server address that RequestUtil posts to
		return "api";
	}

	public String getPri() {
		return pri;
	}

	public String getPub() {
		return pub;
	}

	public String getPwd() {
		return pwd;
	}
}
