/*
 * Robolectric tests of groups. The first creates a group of three from chosen friends and sees it
 * listed. The second has the owner rename it, add and remove members, set a nickname and quit. The
 * third shows that a member who is not the owner cannot rename. Groups can be made directly on the
 * server with ok(50) and groupRequest, so a test can start from the group list. After each UI
 * step, the tests wait for the server to reflect the change through groupOf before moving on.
 */
package com.ray.antush.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ray.antush.R;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.contacts.ContactsTestSupport;
import com.ray.antush.home.HomeActivity;
import com.ray.antush.im.GroupChatActivity;
import com.ray.antush.widgets.grid.CPGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a group of three, see it listed, then rename, add, remove, nickname and quit. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ContactsTestSupport {

    /** Logs in and waits until the friends tab has shown (and stored) all the named friends. */
    private HomeActivity homeWithFriends(JsonObject me, String... names) {
        HomeActivity home = loginToHome(me.get("tel").getAsString());
        openFriendsTab(home);
        RecyclerView friends = home.findViewById(R.id.recyclerView);
        // Each name gets its own wait, so all friends are loaded before the caller moves on.
        for (String name : names) waitFor(() -> rowWith(friends, name) != null);
        return home;
    }

    /**
     * Flattens the grid, whose children are row ViewGroups of cells, into left-to-right,
     * top-to-bottom order. The owner test's cell indexes rely on this order.
     */
    private static List<View> cells(CPGridView grid) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) out.add(row.getChildAt(j));
        }
        return out;
    }

    private static View cellWith(CPGridView grid, String text) {
        // Returns the first cell whose texts include the exact string, or null.
        for (View c : cells(grid)) if (texts(c).contains(text)) return c;
        return null;
    }

    private static JsonObject groupOf(JsonObject user, String groupId) {
        // Asks ok(56) for the first page of up to 200 of the user's groups and returns the entry
        // with this groupId, or null. A null result is how the tests see that a user has left a
        // group.
        for (JsonElement e : ok(56, json("uid", uid(user), "pageno", 1, "pagesize", 200)).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("groupId").getAsString().equals(groupId)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void createsGroupOfThreeAndListsIt() {
        JsonObject me = register(newPhone(), "Quinn");
        JsonObject rae = register(newPhone(), "Rae");
        JsonObject sam = register(newPhone(), "Sam");
        befriend(rae, me);
        befriend(sam, me);
        HomeActivity home = homeWithFriends(me, "Rae", "Sam");

        clickFab(home, 1, R.id.fab_group);
        ChooseContactActivity choose = started(home, ChooseContactActivity.class);
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Sam") != null);
        // Each tap selects one friend for the new group.
        rowWith(list, "Rae").performClick();
        rowWith(list, "Sam").performClick();
        clickMenu(choose, R.id.action_next);
        CreateGroupActivity create = started(choose, CreateGroupActivity.class);
        // The member count includes me along with the two chosen friends, so it reads three.
        assertEquals("3/10位成员", ((TextView) create.findViewById(R.id.charclass_tv)).getText().toString());

        // no name yet: refused on the screen
        clickMenu(create, menuItemOf(create));
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.setgroupname_tv).performClick();
        enterName("Trio");
        sleep(2100); // the create button ignores taps within 2 s (wall clock) of the last one
        // Once the two seconds have passed, this second tap on the finish item is accepted now
        // that a name is set.
        clickMenu(create, menuItemOf(create));
        waitFor(() -> "创建群成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = shadowOf(create).getNextStartedActivity();
        // Success opens the group chat, and the intent's extras carry the name and the new group
        // id.
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Trio", chat.getStringExtra("key_chat_target_name"));
        String groupId = chat.getStringExtra("key_chat_target_id");
        // The group is read from Rae's side, so the server holds it for a chosen member as well as
        // for me.
        JsonObject group = groupOf(rae, groupId);
        assertEquals(3, group.get("num").getAsInt());
        // The new group gets a head image URL on the test server.
        assertTrue(group.get("headUrl").getAsString().startsWith(server.baseUrl()));

        // the friends tab's group row opens the list, which now holds the group
        RecyclerView friends = home.findViewById(R.id.recyclerView);
        // Row 1 is the group entry; row 0 opens new friends.
        rows(friends).get(1).performClick();
        GroupListActivity groups = started(home, GroupListActivity.class);
        RecyclerView groupList = groups.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(groupList, "Trio") != null);
        assertTrue(texts(rowWith(groupList, "Trio")).contains("3人"));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so the tests need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The create screen's only menu item ("finish"). */
    private static int menuItemOf(Activity activity) {
        // The item id is read from the toolbar menu at index 0 instead of being named as a
        // resource.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().getItem(0).getItemId();
    }

    @Test
    public void ownerRenamesAddsRemovesSetsNicknameAndQuits() {
        JsonObject me = register(newPhone(), "Uma");
        JsonObject vic = register(newPhone(), "Vic");
        JsonObject wes = register(newPhone(), "Wes");
        JsonObject xia = register(newPhone(), "Xia");
        befriend(vic, me);
        befriend(wes, me);
        befriend(xia, me);
        // Vic and Wes start in the group, and Xia is kept out so she can be added later.
        JsonObject created = ok(50, groupRequest(me, "Club", vic, wes));
        String groupId = created.get("groupId").getAsString();
        HomeActivity home = homeWithFriends(me, "Vic", "Wes", "Xia");

        clickFab(home, 0, R.id.fab_group_chat);
        GroupListActivity groups = started(home, GroupListActivity.class);
        RecyclerView groupList = groups.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(groupList, "Club") != null);
        // Tapping the row's head image opens the member detail.
        rowWith(groupList, "Club").findViewById(R.id.mHeadImage).performClick();
        GroupMemberDetailActivity detail = started(groups, GroupMemberDetailActivity.class);
        CPGridView grid = detail.findViewById(R.id.grouomember_gv);
        waitFor(() -> cellWith(grid, "Wes") != null);

        // rename (51)
        detail.findViewById(R.id.groupNam_tv).performClick();
        enterName("Club2");
        // The rename is checked on Vic's copy of the group.
        waitFor(() -> "Club2".equals(groupOf(vic, groupId).get("groupName").getAsString()));

        // add Xia (52): the add cell opens the chooser with the members already ticked
        List<View> all = cells(grid);
        all.get(3).performClick(); // after the three members: add, then the delete toggle
        ChooseContactActivity choose = started(detail, ChooseContactActivity.class);
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(list, "Xia") != null);
        rowWith(list, "Xia").performClick();
        clickMenu(choose, R.id.action_select);
        waitFor(choose::isFinishing);
        // The chooser's result is delivered to detail by hand, because Robolectric does not pass a
        // finished activity's result back to its caller on its own.
        shadowOf(detail).receiveResult(new Intent(detail, ChooseContactActivity.class),
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle();
        assertNotNull(cellWith(grid, "Xia"));
        // The server now counts four members.
        assertEquals(4, groupOf(vic, groupId).get("num").getAsInt());

        // remove Wes (53): the delete toggle, then the member
        cells(grid).get(5).performClick();
        cellWith(grid, "Wes").performClick();
        // The wait covers the server first, then the grid.
        waitFor(() -> groupOf(vic, groupId).get("num").getAsInt() == 3);
        waitFor(() -> cellWith(grid, "Wes") == null);
        // Wes's own group list no longer has the group.
        assertNull(groupOf(wes, groupId));

        // my nickname in the group (54)
        detail.findViewById(R.id.mSelfProfileContainer).findViewWithTag(R.string.modify_my_gpname).performClick();
        enterName("Boss");
        waitFor(() -> "Boss".equals(myNick(groupOf(me, groupId))));

        // quit (55): back home, and the group list no longer has it
        detail.findViewById(R.id.quit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmBtn).performClick();
        waitFor(detail::isFinishing);
        assertNull(groupOf(me, groupId));
        // A fresh list activity is built directly, so it loads after the quit and shows its empty
        // view.
        GroupListActivity again = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.mNoGroupRecord).getVisibility() == View.VISIBLE);
        assertFalse(texts(again.findViewById(R.id.recyclerView)).contains("Club2"));
    }

    @Test
    public void memberWhoIsNotOwnerCannotRename() {
        JsonObject owner = register(newPhone(), "Yan");
        JsonObject me = register(newPhone(), "Zed");
        JsonObject third = register(newPhone(), "Abe");
        befriend(owner, me);
        // Abe is not Zed's friend but is put straight into the owner's group.
        String groupId = ok(50, groupRequest(owner, "Den", me, third)).get("groupId").getAsString();
        HomeActivity home = loginToHome(me.get("tel").getAsString());

        clickFab(home, 0, R.id.fab_group_chat);
        GroupListActivity groups = started(home, GroupListActivity.class);
        RecyclerView groupList = groups.findViewById(R.id.recyclerView);
        waitFor(() -> rowWith(groupList, "Den") != null);
        rowWith(groupList, "Den").findViewById(R.id.mHeadImage).performClick();
        GroupMemberDetailActivity detail = started(groups, GroupMemberDetailActivity.class);
        // The wait on Abe's cell means the member grid has loaded before the rename tap.
        waitFor(() -> cellWith(detail.findViewById(R.id.grouomember_gv), "Abe") != null);

        detail.findViewById(R.id.groupNam_tv).performClick();
        // The refusal is a toast shown at once, so it is read with no wait, and the server keeps
        // the old name.
        assertEquals("你没有权限修改群名称", ShadowToast.getTextOfLatestToast());
        assertEquals("Den", groupOf(owner, groupId).get("groupName").getAsString());
    }

    /**
     * Builds the body for ok(50): the owner's uid, the group name and a memberIds array of the
     * members' guids. The owner is not put into that array.
     */
    private static JsonObject groupRequest(JsonObject owner, String name, JsonObject... members) {
        JsonObject o = json("uid", uid(owner), "groupName", name);
        JsonArray ids = new JsonArray();
        for (JsonObject m : members) ids.add(m.get("guid").getAsString());
        o.add("memberIds", ids);
        return o;
    }

    /** The caller's own nickname in the group, as the group list reply carries it. */
    private static String myNick(JsonObject group) {
        // Returns null while the entry has no nickName field, so the wait keeps asking until the
        // nickname is set.
        return group.has("nickName") ? group.get("nickName").getAsString() : null;
    }
}
