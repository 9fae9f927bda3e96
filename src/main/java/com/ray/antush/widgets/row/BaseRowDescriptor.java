/*
 * A base for row descriptors, carrying just a public row id that subclasses pass up.
 */
package com.ray.antush.widgets.row;

public abstract class BaseRowDescriptor {
	public int rowId ;
	
	public BaseRowDescriptor(int rowId) {
		super();
		this.rowId = rowId;
	}
}
