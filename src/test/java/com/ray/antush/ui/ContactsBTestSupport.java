package com.ray.antush.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.contacts.ContactsTestSupport;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shared steps of version B's contacts tests: the signed-in B user (from B's register screens),
 * other users made with A's protocol (ContactsTestSupport), and the rows of B's ListViews.
 */
public abstract class ContactsBTestSupport extends ContactsTestSupport {

    /**
     * Registers a fresh number through B's register screens (it is then the signed-in B user) and
     * returns it as the server knows it: userId, aaNo, guid, tel.
     */
    protected static JsonObject signUpB() {
        String phone = newPhone();
        String uid = BTestSupport.registerB(phone, PWD);
        assertEquals(uid, MyLocalInfo.uid);
        assertFalse(MyLocalInfo.aaNo.isEmpty());
        return json("userId", uid, "aaNo", MyLocalInfo.aaNo, "guid", MyLocalInfo.guid, "tel", phone);
    }

    /** The relation of other in user's contacts on the server ("1" a friend), or null when not there. */
    protected static String relation(JsonObject user, JsonObject other) {
        JsonObject page = ok(25, json("uid", uid(user), "isNew", 0, "pageno", 1, "pagesize", 100));
        for (com.google.gson.JsonElement e : page.getAsJsonArray("list")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("guid").getAsString().equals(other.get("guid").getAsString())) {
                return o.get("status").getAsString();
            }
        }
        return null;
    }

    /** Texts of the TextViews shown under the view (hidden groups left out), depth first. */
    protected static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        collectShown(v, out);
        return out;
    }

    private static void collectShown(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectShown(g.getChildAt(i), out);
        }
    }

    /** Position (header rows counted) of the first row of the list that shows the text, or -1. */
    protected static int positionOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (shown(adapter.getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** The row of the list that shows the text, as its adapter makes it, or null. */
    protected static View rowOf(ListView list, String text) {
        int position = positionOf(list, text);
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** Taps the row that shows the text. */
    protected static void clickRow(ListView list, String text) {
        int position = positionOf(list, text);
        assertTrue("no row " + text, position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    /** The first button shown in the row. */
    protected static Button firstButton(View v) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) return (Button) v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = firstButton(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
