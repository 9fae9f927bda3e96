/*
 * Lists the phone's contacts with an action button whose meaning depends on each contact's server
 * status. The activity supplies the contacts through setData, or through updateListView when
 * searching; both replace the list reference. getSectionForPosition maps a letter to the first row
 * under it, and getView draws a letter header at each change of sort key. Adding a friend runs
 * through RequestHandler.addFriend. Its handler marks the contact "1" in place on success, so the
 * redraw shows the waiting state without a reload.
 */
package com.ray.antush.contacts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.Telephonelinkman;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.ui.PhonelinkmanActicity;

import java.util.ArrayList;

/**
 * The phone's contacts on PhonelinkmanActicity, under their sort-key letters. By status: "5" is
 * a user who is not a friend yet ("添加" sends a friend request for the number), "1" a user asked
 * already ("等待验证"), "0" a number that is no user ("邀请" opens an SMS invitation).
 */
public class PhonelinkAdapter extends BaseAdapter {

    private PhonelinkmanActicity activity;
    /**
     * Starts empty so getCount is 0 before the first setData, and is replaced, not copied, by
     * setData and updateListView.
     */
    private ArrayList<Telephonelinkman> list = new ArrayList<Telephonelinkman>();

    public PhonelinkAdapter(PhonelinkmanActicity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<Telephonelinkman> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Shows the contacts that matched a search.
     */
    public void updateListView(ArrayList<Telephonelinkman> list) {
        // The search result replaces the full list until setData is called again.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The position of the first contact under the letter section, or -1 when there is none.
     */
    public int getSectionForPosition(int section) {
        // section is a character code compared with the upper-cased first character of each sort
        // key. Example: section 'B' (66) with keys "a", "bo", "Bi" returns 1. Empty or null keys
        // are skipped.
        for (int i = 0; i < list.size(); i++) {
            String sortKey = list.get(i).getSortKey();
            if (!TextUtils.isEmpty(sortKey) && sortKey.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get every view reset below, including the button's listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.b_phonelink_item, parent, false);
        }
        final Telephonelinkman linkman = list.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.b_phonelink_catalog);
        TextView name = (TextView) convertView.findViewById(R.id.b_phonelink_name);
        TextView nick = (TextView) convertView.findViewById(R.id.b_phonelink_nick);
        Button button = (Button) convertView.findViewById(R.id.b_phonelink_btn);

        // The letter shows above the first contact of each run of the same letter.
        String sortKey = linkman.getSortKey();
        // The whole sort key of the previous row is compared (TextUtils.equals accepts null). For
        // keys "A", "A", "B", headers show at rows 0 and 2 only.
        if (position == 0 || !TextUtils.equals(sortKey, list.get(position - 1).getSortKey())) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(sortKey);
        } else {
            catalog.setVisibility(View.GONE);
        }
        name.setText(linkman.getName());
        // The nick line is hidden when the contact has no nick name, which is null or empty.
        if (TextUtils.isEmpty(linkman.getNickName())) {
            nick.setVisibility(View.GONE);
        } else {
            nick.setVisibility(View.VISIBLE);
            nick.setText(activity.getString(R.string.b_phonelink_nick, linkman.getNickName()));
        }

        // Status is compared as a string; a null status is not "5" or "1" and falls through to the
        // invite branch.
        if ("5".equals(linkman.getStatus())) {
            button.setEnabled(true);
            button.setText(R.string.b_phonelink_add);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend(linkman);
                }
            });
        } else if ("1".equals(linkman.getStatus())) {
            button.setEnabled(false);
            button.setText(R.string.b_phonelink_wait);
            // The listener is cleared so a recycled row does not keep an add or invite action from
            // an earlier contact.
            button.setOnClickListener(null);
        } else {
            button.setEnabled(true);
            button.setText(R.string.b_phonelink_invite);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.sendSMS(linkman.getPhonenumber());
                }
            });
        }
        return convertView;
    }

    private void addFriend(final Telephonelinkman linkman) {
        // Bound to the UI thread's looper because addFriend runs from a click, so the handler may
        // change the linkman and redraw.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101001:
                        // Changing the shown object itself is enough: the next getView sees "1"
                        // and shows the disabled waiting button.
                        linkman.setStatus("1");
                        notifyDataSetChanged();
                        activity.showToastHandler("添加成功", 0);
                        break;
                    case 101004:
                        activity.showToastHandler("网络异常，请检查网络", 0);
                        break;
                    // On failure the status stays "5", so the add button remains and the request
                    // can be sent again.
                    default:
                        activity.showToastHandler("添加失败", 0);
                        break;
                }
            }
        };
        // The request carries the signed-in uid and the contact's phone number; the reply code
        // reaches the handler above.
        RequestHandler.addFriend(activity, handler, activity.showProgressDialog(), MyLocalInfo.uid, linkman.getPhonenumber());
    }
}
