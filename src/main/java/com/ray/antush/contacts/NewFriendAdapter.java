/*
 * Shows the pending friend requests (CtsInfo) in phone_contact_add_item rows and lets the user
 * accept them. For each row, getView looks up the asker's number in the phone contacts passed in.
 * A tap on the button goes to accept, which sends RequestHandler.acceptFriendRequests with a
 * per-request Handler. That handler reads the reply code from the message. On success it unblocks
 * the asker in RongIM, removes the request from the shared list and redraws.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.Telephonelinkman;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.ui.NewfriendActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests on NewfriendActivity: each asker's head and name, the name the phone's
 * contacts give their number (when there), and "接受", which accepts the request; an accepted
 * asker leaves the list.
 */
public class NewFriendAdapter extends BaseAdapter {

    private NewfriendActivity activity;
    /**
     * Held by reference as the activity passed it, so an accepted request removed here is also
     * gone from the caller's list.
     */
    private List<CtsInfo> list;
    /**
     * Searched only by exact phone-number match; no other field is compared.
     */
    private ArrayList<Telephonelinkman> contacts;

    public NewFriendAdapter(NewfriendActivity activity, List<CtsInfo> list, ArrayList<Telephonelinkman> contacts) {
        this.activity = activity;
        this.list = list;
        this.contacts = contacts;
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
        // Rows are recycled, so every view below is set on each bind, including phoneName's
        // visibility and the button's listener, to drop what the previous request showed.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.phone_contact_add_item, parent, false);
        }
        final CtsInfo info = list.get(position);
        ImageView head = (ImageView) convertView.findViewById(R.id.mHeadImage);
        TextView name = (TextView) convertView.findViewById(R.id.mNameText);
        TextView phoneName = (TextView) convertView.findViewById(R.id.mPhoneNameText);
        Button accept = (Button) convertView.findViewById(R.id.mOptBtn);

        ImageUtils.handleHead(info.getHead(), info.getAid(), head);
        // When fname is null or empty the asker's aid is shown instead, so a row never has a blank
        // name.
        name.setText(TextUtils.isEmpty(info.getFname()) ? info.getAid() : info.getFname());
        String contactName = getContactName(info.getTel());
        // Null means either the request has no tel or no contact has that number; the line is then
        // hidden, not left empty.
        if (contactName == null) {
            phoneName.setVisibility(View.GONE);
        } else {
            phoneName.setVisibility(View.VISIBLE);
            phoneName.setText(activity.getString(R.string.b_newfriend_phone, contactName));
        }
        accept.setText(R.string.b_newfriend_accept);
        // The listener captures this row's final info, so a tap accepts the request the row showed
        // when bound.
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept(info);
            }
        });
        return convertView;
    }

    /**
     * The phone's name for the number, or null.
     */
    private String getContactName(String tel) {
        // Linear scan where the first match wins: if two contacts share a number, the earlier
        // one's name is shown.
        if (tel != null) {
            for (Telephonelinkman linkman : contacts) {
                if (tel.equals(linkman.getPhonenumber())) {
                    return linkman.getName();
                }
            }
        }
        return null;
    }

    private void accept(final CtsInfo info) {
        // The no-argument Handler binds to the calling thread's looper, the UI thread here since
        // accept runs from a click, so handleMessage may change the list and redraw.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 101001 is handled as success; the asker is unblocked before the request
                    // leaves the list.
                    case 101001:
                        // A friend's messages are let through again.
                        RongIMUtil.getInstance(activity).removeBlacklist(info.getGuid());
                        // info is the same object taken from list in getView, so this finds and
                        // removes exactly that entry.
                        list.remove(info);
                        notifyDataSetChanged();
                        activity.showToastHandler("添加成功", 0);
                        break;
                    case 101004:
                        activity.showToastHandler("网络异常，请检查网络", 0);
                        break;
                    // On any other code the request stays in the list and can be accepted again.
                    default:
                        activity.showToastHandler("添加失败", 0);
                        break;
                }
            }
        };
        // Sends the signed-in uid with the request's fid and aid; the outcome comes back only as a
        // message to the handler above.
        RequestHandler.acceptFriendRequests(activity, handler, activity.showProgressDialog(), MyLocalInfo.uid,
                info.getFid(), info.getAid());
    }
}
