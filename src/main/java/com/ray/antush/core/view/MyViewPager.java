/*
 * Adds no behavior to ViewPager; its only constructor passes the inflated layout attributes
 * straight through.
 */
package com.ray.antush.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of ShowEncryptImageActivity's full-screen pictures.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
