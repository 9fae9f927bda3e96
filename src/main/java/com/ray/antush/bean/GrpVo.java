package com.ray.antush.bean;

/**
 * A share group (codes 30, 31); id is the group's id.
 */
public class GrpVo {

	private String id;

	public String getId() {
		return id;
	}
}
