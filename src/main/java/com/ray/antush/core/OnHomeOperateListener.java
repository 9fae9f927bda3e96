/*
 * Two callbacks for a home-screen host: showing or hiding the album menu and reacting to list
 * scrolls.
 */
package com.ray.antush.core;

public interface OnHomeOperateListener {
    void showAlbumMenu(boolean show);
    void onListScrolled(int delay);
}
