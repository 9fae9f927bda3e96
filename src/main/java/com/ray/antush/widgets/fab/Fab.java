/*
 * Holds three fixed ints: an id, a resource id and a label resource id, each set once by a
 * constructor and read back through a getter.
 */
package com.ray.antush.widgets.fab;

public class Fab {

    private final int id;
    private final int resId;
    private final int labelResId;

    public Fab(int id, int resId) {
    	// Without a label argument the label resource id is 0.
    	labelResId = 0;
        this.resId = resId;
        this.id = id;
    }
    
    public Fab(int id, int labelResId, int resId) {
        this.labelResId = labelResId;
        this.resId = resId;
        this.id = id;
    }

    public int getLabel() {
        return labelResId;
    }

    public int getResId() {
        return resId;
    }

	public int getId() {
		return id;
	}

}
