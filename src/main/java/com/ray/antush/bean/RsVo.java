package com.ray.antush.bean;

import java.util.Map;

/**
 * Reply to checking phone numbers (code 29): val maps each number to its "status", "name" and
 * "head".
 */
public class RsVo {

	private String result;

	private Map<String, Map<String, String>> val;

	public String getResult() {
		return result;
	}

	public Map<String, Map<String, String>> getVal() {
		return val;
	}
}
