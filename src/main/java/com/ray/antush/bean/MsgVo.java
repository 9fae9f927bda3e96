package com.ray.antush.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A reply of the server's /api: result "1" is success; id, code, value, ext and ext1 carry what
 * the request asks for (a new user's id, number and guid, an upload token and its life, ...).
 */
public class MsgVo implements GsonObj {

	@Expose
	private String result;

	@Expose
	private String id;

	@Expose
	private String code;

	@Expose
	private String value;

	@Expose
	private String ext;

	@Expose
	private String ext1;

	/** The path after the server address that RequestUtil posts to. */
	private transient String interfece = "api";

	@Override
	public Type getTypeToken() {
		return new TypeToken<MsgVo>() {
		}.getType();
	}

	@Override
	public String getInterface() {
		return interfece;
	}

	public void setInterfece(String interfece) {
		this.interfece = interfece;
	}

	public String getResult() {
		return result;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getExt1() {
		return ext1;
	}
}
