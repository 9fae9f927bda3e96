/*
 * Builds the POST requests sent to REQUEST_URL. The caller's JSON or string is DesEnc-encoded,
 * URL-encoded and placed in a form body next to a numeric request code. saveUserSet uses this to
 * send one setting key/value for the cached user, then hands the request to RequestManager without
 * waiting for the result.
 */
package com.ray.antush.utils;

import android.text.TextUtils;

import com.ray.antush.core.MyPubCache;
import com.ray.antush.model.User;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

	/**
	 * Public and mutable; each request uses whatever value this holds when it is built.
	 */
	public static String REQUEST_URL = "http://203.0.113.1/apicenter?";

	/**
	 * 根据请求内容组装请求数据
	 * 
	 * @param code
	 * @param content
	 * @return
	 */
	public static String composeContent(int code, String content) {
		StringBuilder sb = new StringBuilder();
		// For code 18 the body starts "code=18&data=", followed by the encoded payload.
		sb.append("code=").append(code).append("&data=");
		try {
			String des = DesEnc.encode(content);
			// UTF-8 is always supported on Java, so the data part is not expected to be left
			// empty.
			sb.append(URLEncoder.encode(des, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 根据code组装客户端接口请求
	 * 
	 * @param code
	 * @param jsonObject
	 * @return
	 */
	public static Request getRequest(int code, JSONObject jsonObject) {
		Request request = null;
		// A null object yields null, so callers must check the result before calling setCallback.
		if (jsonObject == null) {
			return null;
		}
		request = new Request(REQUEST_URL, Request.RequestMethod.POST);
		String content = jsonObject.toString();
		Trace.d(content);
		request.content = composeContent(code, content);
		return request;
	}

	public static Request getRequest(int code, String paramStr) {
		Request request = null;
		if (paramStr == null) {
			return null;
		}
		request = new Request(REQUEST_URL, Request.RequestMethod.POST);
		String content = paramStr;
		Trace.d(content);
		request.content = composeContent(code, content);
		return request;
	}

	//保存用户常用信息
	public static void saveUserSet(String key,String value){
		// An empty key or value sends nothing.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUser().getUserId());
			json.put("key", key);
			json.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent with request code 18; the success callback ignores the parsed result, and failures
		// are only logged.
		Request request = RequestHelper.getRequest(18, json);
		request.setCallback(new AtsJsonCallback<User>() {

			@Override
			public void onSuccess(User result) {

			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("SAVE_USER_SET"+ e.getMessage());
			}
		});

		RequestManager.getInstance().performRequest(request);
	}
}
