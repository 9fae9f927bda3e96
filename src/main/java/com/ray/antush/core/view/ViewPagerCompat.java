package com.ray.antush.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of EncryptActivity's two pages (encrypted photos, local photos). While
 * mViewTouchMode is on (the local page has a folder's grid open), swipes stay with the page's
 * own views and the pager does not turn. It sits inside the side menu's DragLayout, which takes a
 * drag to the right only where this pager cannot scroll that way, i.e. on its first page.
 */
public class ViewPagerCompat extends ViewPager {

    public boolean mViewTouchMode = false;

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mViewTouchMode && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mViewTouchMode && super.onTouchEvent(ev);
    }
}
