/*
 * Hosts a photo pager fragment chosen by the intent's "index" extra: 1 shows encrypted photos, 2
 * shows ordinary ones, and any other value finishes the activity at once. The chosen fragment gets
 * the intent's extras as its arguments and replaces the window's content area.
 */
package com.ray.antush.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.core.view.MyViewPager;
import com.ray.antush.photo.fragment.EncryptPhotoPagerFragment;
import com.ray.antush.photo.fragment.PhotoPagerFragment;

public class ShowEncryptImageActivity extends EncryptBaseActivity implements View.OnClickListener {

    private final static String STATE_POSITION = "STATE_POSITION";
    private MyViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
        // A missing extra gives 0, which falls to the default branch and finishes.
        int frIndex = getIntent().getIntExtra("index", 0);
        Fragment fr = null;
        String tag = null;
        switch (frIndex) {

            case 1:
                //查看加密照片时禁止截屏，任务列表中也不显示界面预览
                if (Constant.IS_SCREEN) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                tag = EncryptPhotoPagerFragment.class.getSimpleName();
                // After recreation the fragment manager may already hold the pager under this tag;
                // reusing it keeps that instance instead of building a new one.
                fr = getSupportFragmentManager().findFragmentByTag(tag);
                if (fr == null) {
                    fr = new EncryptPhotoPagerFragment();
                    fr.setArguments(getIntent().getExtras());
                }
                break;
            case 2:

                tag = PhotoPagerFragment.class.getSimpleName();
                fr = getSupportFragmentManager().findFragmentByTag(tag);
                if (fr == null) {
                    fr = new PhotoPagerFragment();
                    fr.setArguments(getIntent().getExtras());
                }
                break;
            default:

                break;
        }
        // fr and tag are set together, so they are null only for an index other than 1 or 2.
        if (fr != null && tag != null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr, tag).commit();
        } else {
            finish();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page position is saved only once viewPager has been set; until then nothing is
        // stored under STATE_POSITION.
        if (outState != null
                && viewPager != null) {
            outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {


        finish();
        super.onDestroy();
    }


}
