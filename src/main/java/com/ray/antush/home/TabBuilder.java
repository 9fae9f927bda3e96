/*
 * Assembles the home screen's four tabs in a fixed order: conversation, contacts, album, profile.
 * Each tab pairs an icon selector, a label and a fragment class. Its third argument is a menu
 * resource for the contacts and album tabs and -1 for the other two. Every tab except profile also
 * gets a list of two floating action buttons, each built from an id, a label and an icon.
 */
package com.ray.antush.home;

import com.ray.antush.R;
import com.ray.antush.widgets.fab.Fab;
import com.ray.antush.widgets.tab.Tab;

import java.util.ArrayList;

/**
 * Builder 构建所有的tabs
 *
 */
public class TabBuilder {

    /**
     * 构建所有的Tab
     */
    public static ArrayList<Tab> build() {
        // A new list is built on each call, and insertion order is the order callers receive, so
        // index 0 is always the conversation tab and index 3 the profile tab.
        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(buildConvsersationTab());
        tabs.add(buildContactTab());
        tabs.add(buildAlbumTab());
        tabs.add(buildProfileTab());
        return tabs;
    }

    private static Tab buildProfileTab() {
        Tab profile = new Tab(R.drawable.tab_self_selector, R.string.mTabProfileLabel, -1, SelfProfileFragment.class);
        return profile;
    }

    private static Tab buildAlbumTab() {
        Tab album = new Tab(R.drawable.tab_album_selector, R.string.mTabAlbumLabel, R.menu.menu_select, AlbumFragment.class);
        ArrayList<Fab> fabs = new ArrayList<>();
        Fab camera = new Fab(R.id.fab_camera, R.string.fab_camera, R.drawable.ic_fab_camera);
        Fab ats = new Fab(R.id.fab_album, R.string.fab_album, R.drawable.ic_fab_album);
        fabs.add(camera);
        fabs.add(ats);
        album.setFabs(fabs);
        return album;
    }

    private static Tab buildContactTab() {
        Tab contact = new Tab(R.drawable.tab_contact_selector, R.string.mTabContactLabel, R.menu.menu_friend, FriendFragment.class);
        ArrayList<Fab> fabs = new ArrayList<>();
        Fab addContact = new Fab(R.id.fab_group, R.string.fab_group, R.drawable.ic_fab_group);
        Fab contactf = new Fab(R.id.fab_contact, R.string.fab_contact, R.drawable.ic_fab_contact);
        fabs.add(addContact);
        fabs.add(contactf);
        contact.setFabs(fabs);
        return contact;
    }

    private static Tab buildConvsersationTab() {
        Tab conversation = new Tab(R.drawable.tab_chat_selector, R.string.mTabChatLabel, -1, ConversationFragment.class);
        // Buttons keep the order they are added in, so find comes before group chat here, camera
        // before album in the album tab, and group before contact in the contacts tab.
        ArrayList<Fab> fabs = new ArrayList<>();
        Fab find = new Fab(R.id.fab_find, R.string.fab_find, R.drawable.ic_fab_find);
        Fab groupChat = new Fab(R.id.fab_group_chat, R.string.fab_group_chat, R.drawable.ic_fab_group_chat);
        fabs.add(find);
        fabs.add(groupChat);
        conversation.setFabs(fabs);
        return conversation;
    }

}
