/*
 * Base class for the app's activities, which routes each screen through a status check and a
 * shared setup and toolbar flow. In onCreate, an AppStatusTracker status of -1 calls protectApp
 * and a status of 2 calls kickOff; both send the user to HomeActivity and finish this screen. Any
 * other status caches the current user and runs setUpContentView, setUpView and setUpData in that
 * order. The setContentView overloads inflate the layout and then build the toolbar from it.
 * startActivity, startActivityForResult and finish share the isStartActivity flag to choose slide
 * animations. initSys starts the shared services that reset later stops.
 */
package com.ray.antush.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.db.DBManager;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.login.GestureLoginActivity;
import com.ray.antush.model.User;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.NotificationHelper;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.stay4it.http.RequestManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener{
    /**
     * Only TOOLBAR_MODE_BACK changes anything in setUpToolbar, by adding a back icon; the other
     * two modes leave navigation as the layout set it.
     */
    protected static final int TOOLBAR_MODE_BACK = 1;
    protected static final int TOOLBAR_MODE_DRAWER = 2;
    protected static final int TOOLBAR_MODE_HOME = 3;

    protected Toolbar toolbar;
    protected TextView toolbar_title;
    /**
     * Set by either start method and never cleared here, so once this screen has opened another,
     * finish skips the slide-back animation.
     */
    private boolean isStartActivity;

    /**
     * Assigned only on the normal onCreate path, so it stays null when the screen is redirected.
     */
    protected User curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both redirect branches skip the three setup hooks, so a subclass's views are never built
        // before it finishes.
        if (AppStatusTracker.getInstance().getAppStatus() == -1) {
            protectApp();
        } else if (AppStatusTracker.getInstance().getAppStatus() == 2){
            kickOff();
        } else {
            // getUser never returns null: with no user cached it returns a new empty User.
            curUser = MyPubCache.getInstance().getUser();
            setUpContentView();
            setUpView();
            setUpData();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics run only in non-debug builds; onPause pairs the same check with onResume.
        if (!Trace.DEBUG) {
            MobclickAgent.onResume(this);
        }
        Trace.d(toString() + ":onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (!Trace.DEBUG) {
            MobclickAgent.onPause(this);
        }
        Trace.d(toString() + ":onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Trace.d(toString() + ":onStart");
        // Runs on every start, including a return from another screen, so the gesture screen can
        // come up whenever this one is shown again.
        checkIfNeedVerifyGesture();
        NotificationHelper.cancelNotification();
    }

    protected abstract void setUpContentView();
    protected abstract void setUpView();
    protected abstract void setUpData();

    @Override
    protected void onStop() {
        super.onStop();
        // Network requests are tagged with this activity's toString(), so stopping the screen
        // cancels the ones it issued.
        RequestManager.getInstance().cancelRequest(toString(), true);
        Trace.d(toString() + ":onStop");
    }

    /**
     * Passing -1 means no title and no menu, because setUpMenu and setUpTitle act only on ids
     * greater than zero.
     */
    protected void setContentView(int layoutResID, int toolbarMode) {
        super.setContentView(layoutResID);
        setUpToolbar(-1, -1, toolbarMode);
    }

    protected void setContentView(int layoutResID, int titleRes, int toolbarMode) {
        super.setContentView(layoutResID);
        setUpToolbar(titleRes, -1, toolbarMode);
    }

    protected void setContentView(int layoutResID, int titleRes, int menuRes, int toolbarMode) {
        super.setContentView(layoutResID);
        setUpToolbar(titleRes, menuRes, toolbarMode);
    }

    protected void setUpToolbar(int titleRes, int menuRes, int toolbarMode) {
        // A layout without R.id.toolbar skips all toolbar setup and leaves the field null;
        // setUpMenu dereferences it, so it must not be called for such layouts.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            // Blanks the built-in title so that only the custom toolbar_title TextView shows text.
            toolbar.setTitle("");
            if (toolbarMode == TOOLBAR_MODE_BACK) {
                toolbar.setNavigationIcon(R.drawable.btn_return_select);
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onNavigationBtnClicked();
                    }
                });
            }
            setUpMenu(menuRes);
            setUpTitle(titleRes);
        }
    }

    protected void setUpMenu(int menuRes) {
        // Clearing first makes a repeat call replace the menu rather than add to it; clicks then
        // go to onMenuItemClick, which returns false unless a subclass overrides it.
        toolbar.getMenu().clear();
        if (menuRes > 0) {
            toolbar.inflateMenu(menuRes);
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    protected void setUpTitle(int titleRes) {
        if (titleRes > 0 && toolbar_title != null) {
            toolbar_title.setText(titleRes);
        }
    }

    /**
     * Back-arrow handler; subclasses override it to do more than close the screen.
     */
    protected void onNavigationBtnClicked() {
        finish();
    }

    protected void checkIfNeedVerifyGesture() {
        if (AppStatusTracker.getInstance().shouldShowGesture()) {
            Intent gestureIntent = new Intent(this, GestureLoginActivity.class);
            startActivity(gestureIntent);
        }
    }

    protected void protectApp() {
        Trace.d(toString() + ": protectApp");
        Intent intent = new Intent(this, HomeActivity.class);
        // HomeActivity receives 0 here and 2 from kickOff in the same extra.
        intent.putExtra("key_home_action", 0);
        startActivity(intent);
        finish();
    }

    protected void kickOff() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("key_home_action", 2);
        startActivity(intent);
        finish();
    }

    /**
     * Subclasses return false to drop the forward slide animation.
     */
    protected boolean needPendingTransition() {
        return true;
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
        isStartActivity = true;
        if (needPendingTransition()) {
            // overridePendingTransition has to come straight after the start call to apply to that
            // transition.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        isStartActivity = true;
        if (needPendingTransition()) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void finish() {
        // The reverse slide plays only if this screen has started nothing; after one startActivity
        // call, finish closes with the default animation.
        super.finish();
        if (!isStartActivity) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Undoes initSys: it stops notifications, the IM service and the database, sets the status to
     * 0, sets the gesture-lock flag and clears the stored user info and the friend-load flag.
     */
    protected void reset() {
        NotificationHelper.cancelNotification();
        IMManager.getInstance().stopWork();
        DBManager.getInstance().closeDatabase();
        AppStatusTracker.getInstance().setAppStatus(0);
        PrefInfoUtil.showGestureLockTrack(this, true);
        PrefInfoUtil.setUserInfo(BaseActivity.this, "");
        PrefInfoUtil.setLoadFriendStatus(this, false);
    }

    /**
     * Needs a cached user with key, password and token, because the crypt setup and the IM start
     * read them.
     */
    public void initSys() {
        DBManager.init(getApplicationContext());
        CryptManager.init(MyPubCache.getInstance().getUser().getKey(), MyPubCache.getInstance().getUser().getPwd());
        // The IM manager is created only once; later calls reuse it and just call startWork again
        // with the token.
        if (IMManager.getInstance() == null) {
            IMManager.init(getApplicationContext());
        }
        IMManager.getInstance().startWork(MyPubCache.getInstance().getUser().getToken());
        QiniuManager.getInstance(getApplicationContext());
    }

    public void showToast(String msg) {
        // Uses the application context so the toast holds no reference to this activity.
        Utils.toastShortMsg(this.getApplicationContext(), msg);
    }
}
