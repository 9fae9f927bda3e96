/*
 * Fragment base that delays setUpData until the fragment is both visible and past
 * onActivityCreated. Each of onActivityCreated and setUserVisibleHint calls prepareSetUpData, so
 * whichever comes second runs the load. The load then runs only once unless a caller forces it.
 */
package com.ray.antush.core;

import android.os.Bundle;

public abstract class BasePageFragment extends BaseFragment {
    protected boolean isDataInitiated;
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareSetUpData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
        prepareSetUpData();
    }

    public boolean prepareSetUpData() {
        return prepareSetUpData(false);
    }

    public boolean prepareSetUpData(boolean forceUpdate) {
        // For example, if the visibility hint arrives first, that call returns false because the
        // view is not ready, and the later onActivityCreated call runs setUpData.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            setUpData();
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    public abstract void setUpData();
}
