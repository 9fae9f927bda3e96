package com.ray.antush.ui;

import android.content.Context;

import com.ray.antush.AppTestBase;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.login.GuidActivity;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Version B's welcome screen picks the guide, the login or B's main screen. */
@RunWith(BRobolectricTestRunner.class)
public class WelActivityTest extends AppTestBase {

    /** Starts the welcome screen and lets its second pass; returns the screen it asks for. */
    private String nextAfterWelcome() {
        WelActivity wel = Robolectric.buildActivity(WelActivity.class).setup().get();
        idleFor(1100);
        return shadowOf(wel).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).delete();
        assertEquals(GuidActivity.class.getName(), nextAfterWelcome());
        assertEquals(LoginActivity.class.getName(), nextAfterWelcome());
    }

    @Test
    public void noSavedUserGoesToLogin() {
        Context app = RuntimeEnvironment.getApplication();
        MyLocalInfo.setVersionsCode(app, Utils.getAppVersionCode(app));
        UserInfoDao.getInstance(app).delete();
        assertEquals(LoginActivity.class.getName(), nextAfterWelcome());
    }

    @Test
    public void registeredUserWithGestureGoesToEncrypt() {
        Context app = RuntimeEnvironment.getApplication();
        MyLocalInfo.setVersionsCode(app, Utils.getAppVersionCode(app));
        String uid = BTestSupport.newBUser("secret1", 0, 1, 2, 5).getuId();
        MyLocalInfo.uid = ""; // a new start of the app: only the saved row is left
        assertEquals(EncryptActivity.class.getName(), nextAfterWelcome());
        assertEquals(uid, MyLocalInfo.uid);
    }
}
