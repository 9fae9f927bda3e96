/*
 * Settings menu shown as the first child of a DragLayout. It shows the user's name, aaNo and head
 * picture, and opens a screen for each row. onCreateView binds the views and click handlers, and
 * onResume refreshes the user data on every return to the screen. A click that picks a screen
 * first slides the enclosing DragLayout closed, then starts that screen. The head and name views
 * are public static, so other code reaches whichever instance was created last.
 */
package com.ray.antush.core.residemenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.picture.RoundImageViewByXfermode;
import com.ray.antush.profile.AboutActivity;
import com.ray.antush.ui.AccountSafetyActivity;
import com.ray.antush.ui.PersonalActivity;
import com.ray.antush.ui.ShareActivity;
import com.ray.antush.ui.ShareRemindActivity;
import com.ray.antush.ui.TalkActivity;
import com.ray.antush.utils.ImageUtils;

/**
 * B's settings menu, the first child of a DragLayout on EncryptActivity and ShareActivity: the
 * user's head picture, name and aaNo, then personal data, account safety, share reminders,
 * feedback and about. The head and name views are static so the host screens can refresh them
 * when the user changes them.
 */
public class SetFragment extends Fragment implements View.OnClickListener {

    /**
     * Reassigned on each onCreateView, so they point at the most recently created menu's views.
     * They keep those views after the fragment goes away.
     */
    public static RoundImageViewByXfermode headerpicture;
    public static TextView name;
    private TextView aaNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b_set_fragment, container, false);
        headerpicture = (RoundImageViewByXfermode) view.findViewById(R.id.b_set_head);
        name = (TextView) view.findViewById(R.id.b_set_name);
        aaNo = (TextView) view.findViewById(R.id.b_set_aano);
        headerpicture.setOnClickListener(this);
        view.findViewById(R.id.b_set_personal).setOnClickListener(this);
        view.findViewById(R.id.b_set_account).setOnClickListener(this);
        view.findViewById(R.id.b_set_remind).setOnClickListener(this);
        view.findViewById(R.id.b_set_feedback).setOnClickListener(this);
        view.findViewById(R.id.b_set_about).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in the opened screens show when the user comes back.
        showUser();
    }

    private void showUser() {
        name.setText(MyLocalInfo.uname);
        aaNo.setText(getString(R.string.b_set_aano, MyLocalInfo.aaNo));
        Bitmap head = ImageUtils.getMyHeadBitmap();
        UserInfo userInfo = MyLocalInfo.getUserInfo(getActivity());
        // Order of choice: the stored head bitmap, then a load from the user's head URL keyed by
        // aaNo, then the loading placeholder when neither exists.
        if (head != null) {
            headerpicture.setImageBitmap(head);
        } else if (userInfo != null && userInfo.getHeadUrl() != null) {
            ImageUtils.handleHead(userInfo.getHeadUrl(), userInfo.getAaNo(), headerpicture);
        } else {
            headerpicture.setImageResource(R.drawable.pictureloading);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for unknown ids, so the closing and starting steps below are skipped.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.b_set_head:
            // Tapping the head picture opens the same personal screen as the personal row.
            case R.id.b_set_personal:
                intent = new Intent(getActivity(), PersonalActivity.class);
                // PersonalActivity returns to the screen it was opened from.
                intent.putExtra("backTo", getActivity() instanceof ShareActivity ? "shareActivity" : "encryptActivity");
                break;
            case R.id.b_set_account:
                intent = new Intent(getActivity(), AccountSafetyActivity.class);
                break;
            case R.id.b_set_remind:
                intent = new Intent(getActivity(), ShareRemindActivity.class);
                break;
            case R.id.b_set_feedback:
                intent = new Intent(getActivity(), TalkActivity.class);
                break;
            case R.id.b_set_about:
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            // Closes the menu before leaving, so the main page is back in place when the user
            // returns.
            closeMenu();
            startActivity(intent);
        }
    }

    /**
     * Slides the main page back over this menu.
     */
    private void closeMenu() {
        // Walks up the ancestors to the nearest DragLayout. If none is found, nothing happens.
        // getView is only non-null after onCreateView, which holds here since clicks come from its
        // views.
        ViewParent parent = getView().getParent();
        while (parent != null && !(parent instanceof DragLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((DragLayout) parent).close();
        }
    }
}
