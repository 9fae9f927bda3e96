package com.ray.antush.core;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (the home tabs, the guide and photo pages). HomeActivity builds
 * the tab fragments through their public no-argument constructors.
 */
public abstract class BaseFragment extends Fragment {
}
