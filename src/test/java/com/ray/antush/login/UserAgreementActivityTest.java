/*
 * Opens the agreement from the register screen's link. It checks that the WebView loaded the
 * bundled agreement.html, that this asset is non-empty, that the toolbar shows the agreement
 * title, and that back finishes the screen.
 */
package com.ray.antush.login;

import android.webkit.WebView;

import com.ray.antush.AppTestBase;
import com.ray.antush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen's agreement link shows the bundled user agreement. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest extends AppTestBase {

    @Test
    public void agreementLinkShowsBundledAgreement() throws Exception {
        RegisterActivity register = AccountSteps.openRegister();
        AccountSteps.click(register, R.id.mAgreement);
        // startNext here is the inherited helper, not the AccountSteps one.
        UserAgreementActivity agreement = startNext(register);

        WebView web = (WebView) agreement.findViewById(R.id.mAgreementWebView);
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("agreement.html")) {
            // available() above 0 is enough here to show the asset has content.
            assertTrue(in.available() > 0);
        }
        assertEquals(agreement.getString(R.string.mAgreementTitle),
                ((android.widget.TextView) agreement.findViewById(R.id.toolbar_title)).getText().toString());

        agreement.onBackPressed();
        assertTrue(agreement.isFinishing());
    }
}
