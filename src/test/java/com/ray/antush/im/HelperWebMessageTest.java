/*
 * Checks web-page messages the server pushes from the helper account. In the helper chat they
 * appear as a card with a title and a summary, and tapping the card opens AtsMsgAcitivy, whose
 * WebView loads the pushed URL. The second test pushes before the helper chat was ever opened and
 * expects the page row first and the greeting after it.
 */
package com.ray.antush.im;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page pushed by the helper account shows in the helper chat and opens. */
@RunWith(RobolectricTestRunner.class)
public class HelperWebMessageTest extends ImTestSupport {

    @Test
    public void helperWebPageShowsAndOpens() throws Exception {
        Peer a = register(phone());
        login(a);
        String url = server.baseUrl() + "files/news-1.html";
        // pushWebFromHelper returns true when the server accepted the push.
        assertTrue(server.pushWebFromHelper(a.guid, "本周安全提示", "如何保护你的密相册", url));
        AtsHelperChatActivity chat = openChat(AtsHelperChatActivity.class, Constants.TARGET_ID_ANTUSHENG);
        // The greeting row comes first, then the page row, so the page is at index 1.
        waitFor(() -> rows(chat, R.id.recyclerView) == 2); // the welcome text and the page

        View page = row(chat, R.id.recyclerView, 1);
        assertEquals("本周安全提示", ((TextView) page.findViewById(R.id.mWebTitleTv)).getText().toString());
        assertEquals("如何保护你的密相册", ((TextView) page.findViewById(R.id.mWebContentTv)).getText().toString());
        page.findViewById(R.id.mWebMsgLayout).performClick();
        // startNext builds the screen the chat asked for when the card was tapped.
        AtsMsgAcitivy web = startNext(chat);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.mAtsMsgWebView)).getLastLoadedUrl());
    }

    @Test
    public void helperPageThatCameBeforeTheFirstVisitShowsOnIt() throws Exception {
        Peer a = register(phone());
        HomeActivity home = login(a);
        assertTrue(server.pushWebFromHelper(a.guid, "本周安全提示", "如何保护你的密相册", server.baseUrl() + "files/news-1.html"));
        // openFromList waits for exactly one list row, the helper conversation, then taps row 0 to
        // open it.
        AtsHelperChatActivity chat = openFromList(home, 1, 0); // the page is in the list first

        assertEquals(2, rows(chat, R.id.recyclerView)); // the page, then the welcome text
        TextView title = row(chat, R.id.recyclerView, 0).findViewById(R.id.mWebTitleTv);
        assertEquals("本周安全提示", title.getText().toString());
    }
}
