package com.ray.antush.widgets.row;

import java.util.ArrayList;

/**
 * The rows of one GroupView, with an optional title.
 */
public class GroupDescriptor {

	public String title;
	public ArrayList<BaseRowDescriptor> descriptors;

	public GroupDescriptor(ArrayList<BaseRowDescriptor> descriptors) {
		this.descriptors = descriptors;
	}
}
