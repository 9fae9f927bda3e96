/*
 * Builds the launcher activity under Robolectric and prints every visible non-empty text in its
 * view tree. It then advances the main looper so delayed work runs, and if that screen started
 * another activity, it builds and prints that one too.
 */
package com.ray.antush;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ray.antush.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program, not a test: the server replacement, MyApplication and the launcher activity
 * under Robolectric; lets the splash delay pass and prints what each screen shows.
 * Run with: mvn -ntp test -Dtest=StartProgram
 */
@RunWith(BRobolectricTestRunner.class)
public class StartProgram extends AppTestBase {

    @Test
    public void start() {
        System.out.println("server replacement at " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(screen);
        idleFor(1100);
        // peek leaves the intent queued so startNext can still take it; null means the first
        // screen started nothing.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next != null) {
            show(startNext(screen));
        }
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, so only what a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Each text goes on its own indented line in brackets, after the class name.
                out.append("\n  [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
