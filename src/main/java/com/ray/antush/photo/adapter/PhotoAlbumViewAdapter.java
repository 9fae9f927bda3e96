/*
 * Feeds a ViewPager with fragments built from registered tab descriptions: addTab appends a title,
 * fragment class and arguments, getItem builds a fragment from them by reflection, and
 * instantiateItem records the encrypted and local photo pages as the pager receives them.
 */
package com.ray.antush.photo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ray.antush.photo.fragment.EncryptPhotoFragment;
import com.ray.antush.photo.fragment.LocalPhotoFragment;

import java.util.ArrayList;

/**
 * The pages of EncryptActivity's pager, one fragment per addTab, in the order added. The
 * encrypted-photo and local-photo pages are kept in the public fields once made (also when the
 * pager restores them), for the screen's title buttons to reach.
 */
public class PhotoAlbumViewAdapter extends FragmentPagerAdapter {

    /**
     * Null until the pager first asks for that page.
     */
    public EncryptPhotoFragment encryptPhotoFragment;
    public LocalPhotoFragment localPhotoFragment;

    private Context context;
    /**
     * Position in this list is the page position; tabs are only ever appended.
     */
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    static final class TabInfo {
        private final String title;
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(String title, Class<?> clss, Bundle args) {
            this.title = title;
            this.clss = clss;
            this.args = args;
        }
    }

    public PhotoAlbumViewAdapter(Context context, FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.context = context;
    }

    public void addTab(String title, Class<?> clss, Bundle args) {
        tabs.add(new TabInfo(title, clss, args));
        // Tells the pager the count changed so the new page appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // Creates the class by name through its empty public constructor and attaches args; runs
        // only when the FragmentManager holds no fragment for this position.
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent returns either a restored fragment or one from getItem, so the fields are
        // filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof EncryptPhotoFragment) {
            encryptPhotoFragment = (EncryptPhotoFragment) fragment;
        } else if (fragment instanceof LocalPhotoFragment) {
            localPhotoFragment = (LocalPhotoFragment) fragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
