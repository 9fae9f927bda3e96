/*
 * Builds a two-part screen: friend invitations fetched from the server, then phone-book contacts
 * found on the service that can be added or are awaiting verification. fetchData loads the
 * invitations, appends a separator entry (id -1) and then calls getPhoneContactList.
 * getPhoneContactList reads the device contacts and takes each number's status from the local
 * PhoneContactDAO cache, or else sends it in batches to checkTelStatus. Both paths insert entries
 * with id -2 into mDataList at offsets kept in addPosition and waitPosition. The view holders bind
 * each entry by its id and trigger acceptInvite or addFriend, which update the server, the IM
 * blacklist and the list.
 */
package com.ray.antush.contacts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ray.antush.R;
import com.ray.antush.constants.Constants;
import com.ray.antush.core.BaseListActivity;
import com.ray.antush.core.BaseViewHolder;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.PhoneContactDAO;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.ListModel;
import com.ray.antush.model.PhoneContact;
import com.ray.antush.model.PhoneModel;
import com.ray.antush.utils.AtsJsonCallback;
import com.ray.core.util.DigitUtil;
import com.ray.core.util.GsonUtil;
import com.ray.antush.utils.RequestHelper;
import com.ray.antush.utils.Trace;
import com.ray.antush.utils.Utils;
import com.stay4it.http.Request;
import com.stay4it.http.RequestManager;
import com.stay4it.http.error.AppException;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDataList is kept in the order: invitations, one separator, addable contacts (status -5), then
 * waiting contacts (status -1 or 0); the view type of each row is chosen by the entry's id.
 */
public class NewFriendListActivity extends BaseListActivity<CtsInfo> {

	private final int VIEW_TYPE_SPLIT = 1;
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_ADD = 2;

	/**
	 * Phone rows are read by column index, so the order here matters: 0 is the display name, 1 the
	 * number, 2 the sort key and 3 a timestamp.
	 */
	String[]projection_high = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
    };


	/**
	 * Used below API 18 (JELLY_BEAN_MR2), where CONTACT_LAST_UPDATED_TIMESTAMP is not available;
	 * the other three columns keep the same indices.
	 */
	String[]projection_low = {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
			ContactsContract.CommonDataKinds.Phone.CONTACT_STATUS_TIMESTAMP
	};

    ArrayList<CtsInfo>sList = new ArrayList<>();

	/**
	 * Index of the first slot after the last addable contact. For example, with 3 invitations the
	 * separator sits at index 3, so fetchData sets this to 4; each -5 contact inserted here moves
	 * it up by one.
	 */
	int addPosition = 1;
	/**
	 * Number of waiting contacts inserted so far; they go at addPosition + waitPosition, so they
	 * always follow every addable contact.
	 */
	int waitPosition = 0;
	@Override
	protected void setUpContentView() {
		super.setUpContentView();
		setUpTitle(R.string.mNewFriendTitle);
	}

	@Override
	protected void setUpData() {
		super.setUpData();
		mDataList = new ArrayList<>();
		fetchData();
	}

	/**
	 * Requests page 1 with up to 100 invitations; a JSONException while building the body is only
	 * printed, and the request is still sent.
	 */
	private void fetchData() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", MyPubCache.getInstance().getUserId());
			json.put("pageno", 1);
			json.put("pagesize", 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Request request = RequestHelper.getRequest(27, json);
		request.setCallback(new AtsJsonCallback<ListModel<CtsInfo>>() {

			@Override
			public void onSuccess(ListModel<CtsInfo> result) {
				if (result != null && result.getList() != null) {
					Trace.d(result.toString());

					if(mDataList == null)
					{
						mDataList = new ArrayList<>();
					}
					mDataList.addAll(result.getList());

					adapter.notifyDataSetChanged();

                    // The separator has to be added after the invitations and before addPosition
                    // is read, because every contact insert is offset from the index just past it.
                    CtsInfo ctsInfo = new CtsInfo(-1);

                    mDataList.add(ctsInfo);
					addPosition = mDataList.size();
					// Contacts are only loaded after invitations arrive, so if this request fails
					// or returns no list, no phone contacts are shown.
					getPhoneContactList(NewFriendListActivity.this);
				}
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("+++++++++++++++" + e.getMessage());
			}
		});
		request.setTag(this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	@Override
	protected BaseViewHolder getDataHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder = null;

		// Any view type other than ITEM or ADD falls through to the separator layout.
		if(viewType == VIEW_TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newfriend_list_item, parent, false);
			holder = new ViewHolder(view);
		}else if(viewType == VIEW_TYPE_ADD)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_contact_add_item, parent, false);
			holder = new AddibleViewHolder(view);
		}
		else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newfriend_list_item_split, parent, false);
			holder = new SplitViewHolder(view);
		}

		return holder;
	}

	@Override
	protected int getDataViewType(int position) {

		CtsInfo ctsInfo = mDataList.get(position);

		// The ids -1 and -2 are markers set by fetchData and covertToCtsInfo; real invitations
		// fall through to the base class's view type.
		if(ctsInfo.getId() == -1){
			return VIEW_TYPE_SPLIT;
		}else if(ctsInfo.getId() == -2)
		{
			return VIEW_TYPE_ADD;
		}

		return super.getDataViewType(position);
	}

	class ViewHolder extends BaseViewHolder<CtsInfo> {

		private ImageView mHeadImage;
		private TextView mNameText;
		private Button mAcceptBtn;

		public ViewHolder(View itemView) {
			super(itemView);
			mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
			mNameText = (TextView) itemView.findViewById(R.id.mNameText);
			mAcceptBtn = (Button) itemView.findViewById(R.id.mAcceptBtn);
		}

		@Override
		public void onItemClick(View view, int position) {

		}

		@Override
		public void onBind(final CtsInfo ctsInfo) {
			mNameText.setText(ctsInfo.getUserName());
			ImageLoader.getInstance().displayImage(ctsInfo.getHeadUrl(), mHeadImage, Constants.defaultRoundOptions);
			mAcceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvite(ctsInfo);
				}
			});
		}
	}

	class SplitViewHolder extends BaseViewHolder<CtsInfo> {

		public SplitViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onBind(CtsInfo ctsInfo) {
		}

		@Override
		public void onItemClick(View view, int position) {
		}
	}

	/**
	 * Accepts an invitation by friendId with request 22; entries without a friendId are ignored.
	 */
	private void acceptInvite(final CtsInfo ctsInfo)
	{
		if(ctsInfo != null && !TextUtils.isEmpty(ctsInfo.getFriendId()))
		{
			JSONObject json = new JSONObject();
			try {
				json.put("uid", MyPubCache.getInstance().getUserId());
				json.put("friendId", ctsInfo.getFriendId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Request request = RequestHelper.getRequest(22, json);
			request.setCallback(new AtsJsonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					Trace.d("ACCEPT_INVITE");
                    // The sender's guid is removed from the IM blacklist, and the result is only
                    // logged, so a blacklist failure does not undo the accept.
                    IMManager.getInstance().removeFromBlacklist(ctsInfo.getGuid(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Trace.d("removeFromBlacklist success");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Trace.d("removeFromBlacklist error");
                        }
                    });

					// Removing an invitation shifts every later entry left by one. addPosition is
					// decremented only if the entry was actually in the list, so contact inserts
					// stay right after the separator.
					if(mDataList.remove(ctsInfo)) {
						addPosition--;
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(AppException e) {
					Trace.e("+++++++++++++++" + e.getMessage());
				}
			});
			request.setTag(toString());
			RequestManager.getInstance().performRequest(request);
		}
	}

    /**
     * Sends a friend request by phone number with request 21 and type 0; entries without a tel are
     * ignored.
     */
    private void addFriend(final CtsInfo ctsInfo)
    {
        if(ctsInfo != null && !TextUtils.isEmpty(ctsInfo.getTel()))
        {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", MyPubCache.getInstance().getUserId());
                json.put("tel", ctsInfo.getTel());
                json.put("type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = RequestHelper.getRequest(21, json);
            request.setCallback(new AtsJsonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Trace.d("ADD_FRIEND");
                    // Status "0" makes the row redraw as waiting. The cache update below means the
                    // next load files this number under the waiting group instead of the addable
                    // group.
                    ctsInfo.setStatus("0");
                    adapter.notifyDataSetChanged();

					PhoneContactDAO.getInstance().updateStatus(MyPubCache.getInstance().getUserId(),ctsInfo.getTel(),0);

                    IMManager.getInstance().removeFromBlacklist(ctsInfo.getGuid(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Trace.d("removeFromBlacklist success");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Trace.d("removeFromBlacklist error");
                        }
                    });

                }

                @Override
                public void onFailure(AppException e) {
                    Trace.e("+++++++++++++++" + e.getMessage());
                }
            });
            request.setTag(toString());
            RequestManager.getInstance().performRequest(request);
        }
    }

	class AddibleViewHolder extends BaseViewHolder<CtsInfo> {

		private final ImageView mHeadImage;
		private final TextView mNameText;
		private final TextView mPhoneNameText;
		private final Button mOptBtn;
		/**
		 * The button's original look is captured once so that each bind can restore it. The
		 * waiting state changes background, text colour and width, and a recycled row would
		 * otherwise keep them.
		 */
		private final Drawable mDefaultBackground;
		private final ColorStateList mDefaultTextColors;
		private final int mDefaultMinWidth;
		private final int mDefaultMaxWidth;

		public AddibleViewHolder(View itemView) {
			super(itemView);
			mHeadImage = (ImageView) itemView.findViewById(R.id.mHeadImage);
			mNameText = (TextView) itemView.findViewById(R.id.mNameText);
			mPhoneNameText = (TextView) itemView.findViewById(R.id.mPhoneNameText);
			mOptBtn = (Button) itemView.findViewById(R.id.mOptBtn);
			mDefaultBackground = mOptBtn.getBackground();
			mDefaultTextColors = mOptBtn.getTextColors();
			mDefaultMinWidth = mOptBtn.getMinWidth();
			mDefaultMaxWidth = mOptBtn.getMaxWidth();
		}

		@Override
		public void onItemClick(View view, int position) {
		}

		@Override
		public void onBind(final CtsInfo ctsInfo) {

			if(ctsInfo != null) {
				ImageLoader.getInstance().displayImage(ctsInfo.getHeadUrl(), mHeadImage, Constants.defaultRoundOptions);
				mNameText.setText(ctsInfo.getUserName());
				// nickName holds the phone-book name (see covertToCtsInfo), shown after a label;
				// userName is the name from the server.
				mPhoneNameText.setText(getResources().getString(R.string.mPhoneContact) + ctsInfo.getNickName());

				Trace.d(ctsInfo.getNickName() + ":staus:" + ctsInfo.getStatus());

				// An unparseable or null status becomes -9. That matches no case, so the row keeps
				// only the reset styling and no click listener.
				int status = DigitUtil.parseToInt(ctsInfo.getStatus(), -9);
				// The listener is cleared first so that a recycled row that was addable cannot
				// send a request for a waiting or existing friend.
				mOptBtn.setOnClickListener(null);
				mOptBtn.setBackgroundDrawable(mDefaultBackground);
				mOptBtn.setTextColor(mDefaultTextColors);
				mOptBtn.setMinWidth(mDefaultMinWidth);
				mOptBtn.setMaxWidth(mDefaultMaxWidth);
				// -5 shows "添加" and wires addFriend, -1 and 0 show "等待验证" in purple with no
				// action, and 1 shows "已是好友".
				switch (status) {
					case -5:

						mOptBtn.setText("添加");
						mOptBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addFriend(ctsInfo);
							}
						});
						break;
					case -1:
					case 0:

						mOptBtn.setBackgroundResource(R.drawable.round_corner_text_white);
						mOptBtn.setTextColor(getResources().getColor(R.color.purple));
						mOptBtn.setWidth(100);
						mOptBtn.setText("等待验证");
						break;
					case 1:

						mOptBtn.setText("已是好友");
						break;
				}
			}
		}
	}

	/**
	 * Walks the contacts sorted by sort key. Each number is looked up in the local cache first;
	 * only numbers with no cached entry are sent to the server. Any exception is printed and ends
	 * the scan, and the cursor is closed in every case.
	 */
	public void getPhoneContactList(Context context){
        Cursor cursor = null;
        int countMax = 50;
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			String[] projection = projection_high;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){

				projection = projection_low;
			}

            cursor = context.getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            int count = cursor.getCount();
            cursor.moveToFirst();
			ArrayList<PhoneModel> tels = new  ArrayList<>();
			HashSet<String>set = new HashSet<>();
			// Seeding the set with the user's own number keeps it out of the list. The set also
			// drops later duplicates of a number already seen.
			set.add(MyPubCache.getInstance().getUser().getTel());
            for (int i = 1; i <= count; i++) {
                // 得到手机号码
                String phoneNumber = cursor.getString(1);
                // 得到联系人名称
                String contactName = cursor.getString(0);

                cursor.getString(2);
                cursor.getLong(3);

				// The value returned here is what is checked, stored and sent; an empty result
				// skips the contact.
				phoneNumber = Utils.checkPhoneNumber(phoneNumber);
				Trace.d(":" + phoneNumber + ":");

				if(TextUtils.isEmpty(phoneNumber) || set.contains(phoneNumber))
				{
					cursor.moveToNext();
					continue;
				}

				set.add(phoneNumber);

				PhoneContact ph = PhoneContactDAO.getInstance().getPhoneStatus(phoneNumber);

				if(ph!= null)
				{
					// Only cached statuses -5, -1 and 0 add a row; any other cached status still
					// counts as handled and is not sent to the server.
					switch (ph.getStatus()){
						case -5:
							mDataList.add(addPosition,covertToCtsInfo(ph));
							addPosition++;
							break;
						case -1:
						case 0:

							mDataList.add(addPosition+waitPosition,covertToCtsInfo(ph));
							waitPosition++;
							break;
					}

				}else
				{
					PhoneContact phoneContact = new PhoneContact();

					phoneContact.setContactName(contactName);
					phoneContact.setTel(phoneNumber);

					tels.add(new PhoneModel(contactName,phoneNumber));

					Trace.d(phoneContact.toString());

					// send the numbers to the server in batches
					if (tels.size() % countMax == 0) {
						checkTelStatus(tels);
						tels = new ArrayList<>();
					}
				}
				cursor.moveToNext();
            }

			// Sends the leftover partial batch. When the count is an exact multiple of 50, or
			// zero, the batch is empty and no request is made.
			if (tels.size() % countMax != 0) {
				checkTelStatus(tels);
			}

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * Posts {uid, tels} as Gson JSON with request 29. The response map is expected to carry the
     * statuses under "list".
     */
    public void checkTelStatus(ArrayList<PhoneModel> tels) {

		HashMap<String, Object> map = new HashMap<>();
		map.put("uid", MyPubCache.getInstance().getUserId());
		map.put("tels",tels);

		String json = GsonUtil.toJson(map);

		Request request = RequestHelper.getRequest(29, json);
		request.setCallback(new AtsJsonCallback<HashMap<String,ArrayList<PhoneContact>>>() {
			@Override
			public HashMap<String,ArrayList<PhoneContact>> postRequest(HashMap<String,ArrayList<PhoneContact>> result) {
				ArrayList<PhoneContact>list = result.get("list");

				PhoneContactDAO.getInstance().batchSavePhoneContact(MyPubCache.getInstance().getUserId(),list);
				return result;
			}

			@Override
			public void onSuccess(final HashMap<String,ArrayList<PhoneContact>> result) {

				ArrayList<PhoneContact>list = result.get("list");

				if(list != null && list.size() > 0)
				{
					for (PhoneContact phoneContact: list) {

						if(phoneContact == null)
							continue;

						// Uses the same placement rules as the cached path, so entries from
						// several batches arriving in any order still keep addable contacts before
						// waiting ones.
						switch (phoneContact.getStatus()){
							case -5:
								mDataList.add(addPosition,covertToCtsInfo(phoneContact));
								addPosition++;
								break;
							case -1:
							case 0:

								mDataList.add(addPosition+waitPosition,covertToCtsInfo(phoneContact));
								waitPosition++;
								break;
						}
					}

					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(AppException e) {
				Trace.e("checkTelStatus"  + e.getMessage());
			}
		});
		request.setTag(this.toString());
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Maps a cached or server contact to a list entry with id -2, which selects the addable row.
	 * The int status becomes a string that onBind parses back; null input gives null.
	 */
	private CtsInfo covertToCtsInfo(PhoneContact phoneContact)
	{
		CtsInfo ctsInfo = null;

		if(phoneContact != null) {
			ctsInfo = new CtsInfo(-2);
			ctsInfo.setStatus(phoneContact.getStatus()+"");
			ctsInfo.setHeadUrl(phoneContact.getHeadUrl());
			ctsInfo.setUserName(phoneContact.getNickName());
			ctsInfo.setTel(phoneContact.getTel());
			ctsInfo.setAaNo(phoneContact.getAaNo());
			ctsInfo.setGuid(phoneContact.getGuid());
			ctsInfo.setNickName(phoneContact.getContactName());
		}
		return ctsInfo;
	}
}
