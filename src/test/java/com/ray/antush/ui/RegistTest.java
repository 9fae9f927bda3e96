/*
 * Checks registration and WeChat sign-in against the test server and the user stored on the phone.
 * A registered user's saved record is compared with the hashed values the app keeps, and a wrong
 * SMS code must leave the phone unregistered. A WeChat openid the server has not seen makes an
 * account, which is then bound to a phone and a gesture.
 */
package com.ray.antush.ui;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ray.antush.AppTestBase;
import com.ray.antush.BRobolectricTestRunner;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.login.GestureSetActivity;
import com.ray.antush.utils.Utils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ray.antush.ui.BTestSupport.click;
import static com.ray.antush.ui.BTestSupport.gestureMd5;
import static com.ray.antush.ui.BTestSupport.newPhone;
import static com.ray.antush.ui.BTestSupport.serverUser;
import static com.ray.antush.ui.BTestSupport.smsCode;
import static com.ray.antush.ui.BTestSupport.str;
import static com.ray.antush.ui.BTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version B's register (RegistActivity -> VerifyCodeActivity -> gesture) and its WeChat sign-in that binds a phone. */
@RunWith(BRobolectricTestRunner.class)
public class RegistTest extends AppTestBase {

    @Test
    public void registerNewPhoneThenDrawTheGesture() {
        // The trailing numbers are the gesture cells, and the same cells go to gestureMd5 below to
        // give the expected stored value.
        UserInfo saved = BTestSupport.newBUser("secret1", 0, 1, 2, 5);

        assertEquals(saved.getuId(), UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getuId());
        assertEquals(gestureMd5(0, 1, 2, 5), saved.getGesturePwd());
        // The phone keeps the login password as Utils.md5 of the plain text.
        assertEquals(Utils.md5("secret1"), saved.getLoginPwd());
        assertTrue(MyLocalInfo.getGestureGuard(RuntimeEnvironment.getApplication()));
        // Logging in on the server with the phone and password must report the same userId the
        // phone saved.
        assertEquals(saved.getuId(), str(serverUser(saved.getTel(), "secret1"), "userId"));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String phone = newPhone();
        VerifyCodeActivity verify = BTestSupport.openVerifyCode(phone, "secret1");
        // Picks a code that cannot match the one sent: 000000, or 111111 when the real code
        // happens to be 000000.
        String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
        type(verify, R.id.codeNumEt, wrong);
        click(verify, R.id.verify_nextBtn);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).getNextStartedActivity());
        // the phone is still free on the server
        JsonObject free = JsonParser.parseString(api(1, "{\"name\":\"" + phone + "\"}")).getAsJsonObject();
        assertEquals(1, free.get("result").getAsInt());
    }

    @Test
    public void weChatSignInThenBindAPhone() {
        Context app = RuntimeEnvironment.getApplication();
        String openid = "wx-" + newPhone();
        String phone = newPhone();
        // The uid before sign-in is kept so that the wait below ends only when a different,
        // non-null uid has been stored.
        String before = MyLocalInfo.getUserInfo(app).getuId();
        UMSocialService.wxOpenid = openid; // a WeChat identity the server has not seen
        try {
            RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
            click(regist, R.id.weixin);
            ThirdPartyBindActivity bind = startNext(regist);
            // signed in: the server's new account is saved on the phone
            waitFor(() -> {
                String uid = MyLocalInfo.getUserInfo(app).getuId();
                return uid != null && !uid.equals(before);
            });
            assertEquals(openid, MyLocalInfo.getUserInfo(app).getWxId());

            type(bind, R.id.inputphone_Edt, phone);
            click(bind, R.id.sendCodeBtn);
            // The phone is new, so any non-empty code shows that one was sent.
            waitFor(() -> !smsCode(phone).isEmpty());
            type(bind, R.id.inputcode_Edt, smsCode(phone));
            click(bind, R.id.nextBtn);
            waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

            Intent gesture = shadowOf(bind).getNextStartedActivity();
            assertEquals(GestureSetActivity.class.getName(), gesture.getComponent().getClassName());
            // setGesture takes the started GestureSetActivity intent and draws 3, 4, 5, 8. Only
            // after it are the phone and the gesture expected on the stored user.
            BTestSupport.setGesture(gesture, 3, 4, 5, 8);
            assertEquals(phone, MyLocalInfo.getUserInfo(app).getTel());
            assertEquals(gestureMd5(3, 4, 5, 8), MyLocalInfo.getUserInfo(app).getGesturePwd());
            // Signing in again with way 1 and the same openid must return the account now bound to
            // the phone, under the uid the phone uses.
            JsonObject again = JsonParser.parseString(api(10, "{\"way\":\"1\",\"openid\":\"" + openid + "\"}"))
                    .getAsJsonObject().getAsJsonObject("data");
            assertEquals(MyLocalInfo.uid, str(again, "userId"));
            assertEquals(phone, str(again, "tel"));
        } finally {
            // The openid field is static, so the default is put back even when an assertion fails,
            // and later tests see it unchanged.
            UMSocialService.wxOpenid = UMSocialService.WX_OPENID;
        }
    }
}
