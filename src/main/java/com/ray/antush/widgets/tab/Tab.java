package com.ray.antush.widgets.tab;

import com.ray.antush.core.BaseFragment;
import com.ray.antush.widgets.fab.Fab;

import java.util.ArrayList;

/**
 * One tab of the home screen: its icon (a state selector), label, toolbar menu (-1 for none),
 * the fragment shown for it and the buttons of its floating action menu.
 */
public class Tab {

    private final int iconResId;
    private final int infoResId;
    private final int menuResId;
    private final Class<? extends BaseFragment> fragment;
    private ArrayList<Fab> fabs;

    public Tab(int iconResId, int infoResId, int menuResId, Class<? extends BaseFragment> fragment) {
        this.iconResId = iconResId;
        this.infoResId = infoResId;
        this.menuResId = menuResId;
        this.fragment = fragment;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getInfoResId() {
        return infoResId;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public Class<? extends BaseFragment> getFragment() {
        return fragment;
    }

    public ArrayList<Fab> getFabs() {
        return fabs;
    }

    public void setFabs(ArrayList<Fab> fabs) {
        this.fabs = fabs;
    }
}
