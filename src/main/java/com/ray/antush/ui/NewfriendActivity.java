/*
 * Shows incoming friend invitations alongside the device phone book. onCreate first reads the
 * phone contacts into listMembers, keeping only numbers that checkPhoneNumber accepts. It then
 * requests the first page of new friends (offset 0, size 10). handler_newfriend either shows an
 * empty-state placeholder and resets the new-friend count, or builds a NewFriendAdapter from both
 * the server list and the local contacts.
 */
package com.ray.antush.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ray.antush.MyActivity;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.bean.Telephonelinkman;
import com.ray.antush.contacts.NewFriendAdapter;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.net.RequestHandler;
import com.ray.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewfriendActivity extends MyActivity
{

    private ListView newfriendlistView;
    private TextView attention_tv;
    private ImageView noinvite_iv;
    private List<CtsInfo> newfriend;
    private NewFriendAdapter newfriendadapter;
    /**
     * Phone-book entries with normalised numbers, handed to the adapter next to the server list.
     */
    private ArrayList<Telephonelinkman> listMembers;
    /**
     * msg.obj is stored into newfriend before the switch, for every message code.
     */
    private Handler handler_newfriend = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            @SuppressWarnings("unchecked")
            List<CtsInfo> response = (List<CtsInfo>) msg.obj;
            newfriend = response;
            switch (msg.what)
            {
                case 101001:
                    initNewFriendList(newfriend);
                    break;
                case 101002:
                    showToastHandler("添加失败", 0);
                    break;
                case 101003:
                    showToastHandler("获取数据失败", 0);
                    break;
                case 101004:
                    showToastHandler("网络异常，请检查网络", 0);
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_newfriend);
        // The field starts as null, so a new activity allocates the list; otherwise it is cleared
        // so contacts are not added twice.
        if (listMembers == null)
        {
            listMembers = new ArrayList<Telephonelinkman>();
        }
        else
        {
            listMembers.clear();
        }
        // Contacts are read on the calling thread before the request, so listMembers is filled
        // before the reply can build the adapter.
        getLocalContact(this);
        initTitle();
        initView();
        initData();
    }

    public void initTitle()
    {
        setTitleText("新的好友");
        ImageView back = getLeftBtn();
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    public void initView()
    {
        noinvite_iv = (ImageView) findViewById(R.id.noinvite_iv);
        attention_tv = (TextView) findViewById(R.id.attention_tv);
        newfriendlistView = (ListView) findViewById(R.id.newfriendlistView);
    }

    public void initData()
    {
        RequestHandler.getNewFriendList(this, handler_newfriend, showProgressDialog(),
                MyLocalInfo.uid, 0, 10);
    }

    public void initNewFriendList(List<CtsInfo> newfriendlist)
    {
        // An empty reply shows the placeholder views and resets the stored new-friend count to 0.
        if (newfriendlist.isEmpty() || newfriendlist.size() == 0)
        {
            attention_tv.setVisibility(View.VISIBLE);
            noinvite_iv.setVisibility(View.VISIBLE);
            MyLocalInfo.setNewFriendNumber(this, 0);
        }
        else
        {
            attention_tv.setVisibility(View.GONE);
            noinvite_iv.setVisibility(View.GONE);
            newfriendadapter = new NewFriendAdapter(this, newfriendlist, listMembers);
            newfriendlistView.setAdapter(newfriendadapter);

        }
    }

    // 读取通讯录的全部联系人
    public void getLocalContact(Activity context)
    {
        Cursor cursor = null;
        try
        {
            Uri uri = Phone.CONTENT_URI;
            // Display name is column 0, which getString(0) relies on; rows are sorted by sort_key.
            // Each row is one phone number, so a contact with two numbers gives two entries.
            cursor = context.getContentResolver().query(uri, new String[]
            {
                    Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER
            }, null, null, "sort_key");
            int contactsNumber = cursor.getCount();
            cursor.moveToFirst();
            // Walks getCount() rows from the first one, moving forward once per pass, including
            // passes whose number is dropped.
            for (int i = 1; i <= contactsNumber; i++)
            {
                String phonenumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                String displayName = cursor.getString(0);
                // 剔除特殊的手机号码
                phonenumber = checkPhoneNumber(phonenumber);
                // Both null (blank input) and "" (rejected by isMatchPhone) are skipped here.
                if (!StringUtils.isBlank(phonenumber))
                {
                    Telephonelinkman mTelephonelinkman = new Telephonelinkman();
                    mTelephonelinkman.setName(displayName);
                    mTelephonelinkman.setPhonenumber(phonenumber);
                    listMembers.add(mTelephonelinkman);
                }
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            // On an error the entries already added stay in listMembers, and the cursor is still
            // closed below.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for blank input and "" when the result fails StringUtils.isMatchPhone;
     * otherwise the cleaned number. Dashes and spaces are removed, then "+86" is cut, then
     * "17951". Example: "+86 139-1234-5678" becomes "+8613912345678", then "13912345678", which
     * then goes to isMatchPhone. Because of this order, "+8617951…" loses both prefixes.
     */
    private String checkPhoneNumber(String phone)
    {
        String realPhone = null;
        if (StringUtils.isBlank(phone))
        {
            return realPhone;
        }
        else
        {
            realPhone = phone.replaceAll("-", "").replaceAll(" ", "");
            if (realPhone.startsWith("+86"))
            {
                realPhone = realPhone.substring(3);
            }
            if (realPhone.startsWith("17951"))
            {
                realPhone = realPhone.substring(5);
            }
            if (!StringUtils.isMatchPhone(realPhone))
            {
                return "";
            }
            return realPhone.trim();
        }
    }

}
