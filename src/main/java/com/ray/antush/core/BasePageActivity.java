/*
 * Base class for activities that page through BasePageFragment instances in a ViewPager found by
 * R.id.viewPager. setUpContentView is empty, so a subclass must set a layout containing that
 * pager. The adapter asks getFragmentAtIndex and getFragmentCount for its pages and count, and the
 * page-change callbacks do nothing by default.
 */
package com.ray.antush.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ray.antush.R;

public abstract class BasePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    protected ViewPager viewPager;
    protected HomePageAdapter adapter;

    @Override
    protected void setUpContentView() {
    }

    @Override
    protected void setUpView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps up to two pages on each side alive; BasePageFragment loads data only once a page
        // is visible, so kept pages do not load early.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        adapter = new HomePageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void setUpData() {
    }

    public class HomePageAdapter extends FragmentStatePagerAdapter {
        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BasePageFragment fragment = getFragmentAtIndex(i);
            return fragment;
        }

        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes notifyDataSetChanged rebuild every page, which calls
            // getFragmentAtIndex again.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return getFragmentCount();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float djust, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
    }

    protected abstract BasePageFragment getFragmentAtIndex(int position);

    protected abstract int getFragmentCount();
}
