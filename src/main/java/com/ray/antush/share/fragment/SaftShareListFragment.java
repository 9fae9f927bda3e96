/*
 * Shows the user's chat conversations as a list of share targets and, on a tap, hands the pictures
 * held by the hosting SafeShareLinkmanActivity to a preview or send screen. onCreate registers a
 * receiver for two broadcast actions. onStart copies conversations from the Rong IM client into
 * the local conversation table, reads them back, sorts them and binds them to mShareAdapter with a
 * click handler. New-message broadcasts merge one conversation into the adapter's list through
 * handleNewConversation, and filterData fills search_ShareAdapter with matches taken from
 * mShareAdapter's list. The receiver stays registered from onCreate until onDestroy.
 */
package com.ray.antush.share.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.constant.Constant;
import com.ray.antush.constant.ConstantEnum;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.db.RyConversationInfoDao;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.im.model.MsgDraftInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.share.adapter.SafeShareLinkmanAdapter;
import com.ray.antush.ui.ImagePreviewActivity;
import com.ray.antush.ui.SafeShareLinkmanActivity;
import com.ray.antush.ui.SendPicOverlayActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.core.util.StringUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Must be attached to a SafeShareLinkmanActivity, because onCreate casts getActivity() to it and
 * several methods read that activity's fields.
 */
public class SaftShareListFragment extends Fragment{

	public ListView mSharelist;
	private TextView noshareTextView;
	private ImageView norecordpic;
	/**
	 * Holds the full conversation list. filterData searches it, and the click handler indexes into
	 * it by position.
	 */
	public SafeShareLinkmanAdapter mShareAdapter;
    private SafeShareLinkmanActivity activity;
    /**
     * Not assigned in this class, so it must be set before filterData runs.
     */
    public SafeShareLinkmanAdapter search_ShareAdapter;
    
	@Override
  	public void onCreate(android.os.Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		activity = (SafeShareLinkmanActivity) getActivity();
  		IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.broadcastAction);
        filter.addAction(Constant.broadcastAction_rec);
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Older versions use the call without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mRefreshBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mRefreshBroadcastReceiver, filter);
        }
  	}

  	@Override
  	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
  		View view = inflater.inflate(R.layout.safe_share_list, null);
  		initeView(view);
  		return view;
  	}
  	
  	@Override
  	public void onStart() {
  		super.onStart();
  		// initLaunchData runs on a background thread, and loadShareList runs at once without
  		// waiting for it. loadShareList makes its own initRongyun attempt.
  		if (RongIMUtil.getInstance(activity).getClient() == null) {
	  		new Thread(new Runnable() {
				@Override
				public void run() {
					activity.initLaunchData();
				}
			}).start();
  		}
  		loadShareList();
  	}
  	
  	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.broadcastAction.equals(action)) {
                String targetId = intent.getStringExtra("targetId");
                int thumbSize = intent.getIntExtra("msgThumbUrl", 0);
                // Any positive thumbnail count becomes the ext flag 1, so 3 becomes 1, while a
                // missing extra stays 0.
                if (thumbSize > 0) {
                	thumbSize = 1;
                }
                // Needs a connected client and a non-blank target id. A conversation the client
                // cannot find is ignored.
                if (RongIMUtil.getInstance(context).getClient() != null && !StringUtils.isBlank(targetId)) {
	            	RongIMClient.Conversation conversation = RongIMUtil.getInstance(context).getConversation(targetId);
	            	if (conversation != null) {
		            	handleNewConversation(conversation, thumbSize);
	            	}
                }
            } else if (Constant.broadcastAction_rec.equals(action)) {
            	// Redraws the rows from the current data without reloading them.
            	mShareAdapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Puts the larger isTop value first, then the newer receivedTime. For example, rows with isTop
     * 1 and 0 sort the 1 first, and two rows with isTop 0 and times 200 and 100 sort 200 first. If
     * either row is null, the result is -1.
     */
    private Comparator<RyConversationinfo> conversationComparator = new Comparator<RyConversationinfo>() {
        @Override
        public int compare(RyConversationinfo c1, RyConversationinfo c2) {
        	int res = -1;
            if (c1 != null && c2 != null) {
            	res = c2.getIsTop().compareTo(c1.getIsTop());
            	// same top state: newer received time first
            	if (res == 0) {
	                if (c2.getReceivedTime() > c1.getReceivedTime()) {
	                    res = 1;
	                } else if (c1.getReceivedTime() == c2.getReceivedTime()) {
	                    res = 0;
	                } else {
	                    res = -1;
	                }
            	}
            } 
            return res;
        }
    };
    
  	/**
  	 * An empty query clears the search adapter and leaves the search list's adapter as it is.
  	 * Otherwise each row's contact is looked up by target id for the current uid. The row matches
  	 * if its aid, nickname or fname contains the query as a case-sensitive substring, so "li"
  	 * matches "alice" but not "Lisa". Rows with no contact record never match.
  	 */
  	public void filterData(String search_last) {
		List<RyConversationinfo> mSortList = new ArrayList<RyConversationinfo>();
		if (TextUtils.isEmpty(search_last)) {
			search_ShareAdapter.updateListView(null);
		} else {
			for (int i = 0, len = mShareAdapter.getList().size(); i < len; i ++) {
				RyConversationinfo linkman = (RyConversationinfo) mShareAdapter.getList().get(i);
				if (linkman != null) {
					CtsInfo linkmanInfo = CtsInfoDAO.getInstance(activity).getCtsInfoByGuid(MyLocalInfo.uid, linkman.getTargetId());
					if (linkmanInfo != null) {
						// Null fields become empty strings so that contains can be called on each
						// of them.
						String anan = linkmanInfo.getAid() != null ? linkmanInfo.getAid() : "";
						String nickname = linkmanInfo.getNickName() != null ? linkmanInfo.getNickName() : "";
						String remark = linkmanInfo.getFname() != null ? linkmanInfo.getFname() : "";
						if ((anan.contains(search_last))
								|| (nickname).contains(search_last)
								|| (remark).contains(search_last)) {
							mSortList.add(linkman);
						}
					}
				}
			}
			search_ShareAdapter.updateListView(mSortList);
			// The search adapter is set on the activity's search list after every non-empty query.
			activity.search_linkan_lv.setAdapter(search_ShareAdapter);
		}
	}
    
    private void initeView(View v) {

        mSharelist = (ListView) v.findViewById(R.id.list_view);
        noshareTextView = (TextView) v.findViewById(R.id.nosharetv);
        norecordpic = (ImageView) v.findViewById(R.id.norecordpic);
        // Because the adapter is created here, initRongyunList does not create another one when
        // the view exists.
        mShareAdapter = new SafeShareLinkmanAdapter(activity, new ArrayList<RyConversationinfo>());
	}

	/**
	 * Builds a row from a live conversation and returns null without a target id. The type is
	 * always private, isTop is stored as 1 or 0, the owner uid is the local user, and ext comes
	 * from the newest message the same way loadShareList derives it.
	 */
	private RyConversationinfo converToRyConversation(RongIMClient.Conversation conversation) {
    	RyConversationinfo rc = null;
    	if (conversation != null && conversation.getTargetId() != null) {
    		rc = new RyConversationinfo();
    		rc.setConversationTitle(conversation.getConversationTitle());
    		rc.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
    		rc.setIsTop(conversation.isTop() ? 1 : 0);
    		rc.setLatestMessageId(conversation.getLatestMessageId());
    		rc.setNotificationStatus(conversation.getNotificationStatus().name());
    		rc.setObjectName(conversation.getObjectName());
    		if (conversation.getReceivedStatus() != null) {
        		// Packs the status as "read,listened,download,flag", so a read, not listened,
        		// downloaded message with flag 5 gives "1,0,1,5".
        		rc.setReceivedStatus((conversation.getReceivedStatus().isRead() ? "1" : "0") +","+ (conversation.getReceivedStatus().isListened() ? "1" : "0") +","+ (conversation.getReceivedStatus().isDownload() ? "1" : "0") + "," + conversation.getReceivedStatus().getFlag());
    		}
    		rc.setReceivedTime(conversation.getReceivedTime());
    		rc.setSenderUserId(conversation.getSenderUserId());
    		rc.setSenderUserName(conversation.getSenderUserName());
    		rc.setSentStatus(conversation.getSentStatus().name());
    		rc.setSentTime(conversation.getSentTime());
    		rc.setTargetId(conversation.getTargetId());
    		int unReadCount = conversation.getUnreadMessageCount();
    		rc.setUnreadMessageCount(unReadCount);
    		rc.setUid(MyLocalInfo.uid);
        	if (RongIMUtil.getInstance(activity).getClient() != null) {
        		List<RongIMClient.Message> list = null;
    			// Both branches ask for a single message. With unread messages, the request starts
    			// from latestMessageId + 1 in history.
    			if (unReadCount == 0) {
    				list = RongIMUtil.getInstance(activity).getLatestMessages(conversation.getTargetId(), 1);
    			} else {
    				list = RongIMUtil.getInstance(activity).getHistoryMessages(conversation.getTargetId(), conversation.getLatestMessageId() + 1, 1);
    			}
    			if (list != null && list.size() > 0) {
    				RongIMClient.Message message = list.get(0);
    				// ext is only set for AtsMessage content. Other content leaves it unset.
    				if (message.getContent() instanceof AtsMessage) {
    					AtsMessage atsMsg = (AtsMessage) message.getContent();
    					if(atsMsg != null && atsMsg.getThumbUrls() != null && !atsMsg.getThumbUrls().isEmpty()) {
    						rc.setExt("1");
    					} else {
    						rc.setExt("0");
    					}
    				}
    			}
    		}
    	}
    	return rc;
    }
  	
  	/**
  	 * Each client conversation is stored locally, a pinned TIYAN entry is ensured, and rows are
  	 * read back with query(uid, 0, 100). ext is then computed per row and the list is sorted. If
  	 * the client is still null after initRongyun, an empty list is shown.
  	 */
  	private void loadShareList() {
  		if (RongIMUtil.getInstance(activity).getClient() == null) {
  			activity.initRongyun();
  		}
  		List<RyConversationinfo> list = new ArrayList<RyConversationinfo>();
  		if (RongIMUtil.getInstance(activity).getClient() != null) {
  			List<RongIMClient.Conversation> rylist = RongIMUtil.getInstance(activity).getConversationList();
  			boolean isContainTiyan = false;
  			if (rylist != null && rylist.size() > 0) {
  				for (RongIMClient.Conversation c : rylist) {
  					if (c != null && c.getTargetId() != null) {
  						// The user's own guid is neither stored nor displayed. It still sets
  						// isContainTiyan, so the TIYAN placeholder is not inserted in that case.
  						if (c.getTargetId().equals(MyLocalInfo.guid)) {
  							isContainTiyan = true;
  							continue;
  						} else if (c.getTargetId().equals(ConstantEnum.SysLinkMan.TIYAN.getGuid())) {
  							isContainTiyan = true;
  						}

  						RyConversationInfoDao.getInstance(activity).insertOrUpdateConversation(c);
  					}
  				}
  			}
  			
  			// The placeholder is pinned and stamped with the current time, so it sorts near the
  			// top. It carries one unread message until getAtsChatFlag returns true.
  			if (!isContainTiyan) {
  				RyConversationinfo customer = new RyConversationinfo();
  				customer.setConversationType(RongIMClient.ConversationType.PRIVATE.getName());
				customer.setTargetId(ConstantEnum.SysLinkMan.TIYAN.getGuid());
				customer.setConversationTitle(ConstantEnum.SysLinkMan.TIYAN.getName()); 
				customer.setIsTop(1);
  				boolean flag = MyLocalInfo.getAtsChatFlag(activity);
				if (!flag) {
					customer.setUnreadMessageCount(1);
				}
				customer.setReceivedTime(System.currentTimeMillis());
  				RyConversationInfoDao.getInstance(activity).insertOrUpdate(customer);
  			}
  			// Rows come from the local table rather than from rylist, so rows stored on earlier
  			// loads also appear.
  			list = RyConversationInfoDao.getInstance(activity).query(MyLocalInfo.uid, 0, 100);
  			
  			if (list != null) {
	  			for (RyConversationinfo ryc : list) {
	  				// ext: "-1" has draft, "1" last message has images, "0" other message
					ryc.setExt("");
					MsgDraftInfoDao draftInfoDao = MsgDraftInfoDao.getInstance(activity);
					MsgDraftInfo draftInfo = draftInfoDao.getDraftByTargetId(MyLocalInfo.uid, ryc.getTargetId());
					String draft = null;
					if (draftInfo != null) {
						draft = draftInfo.getContent();
					}
					if (!StringUtils.isBlank(draft)) {
						ryc.setExt("-1");
						continue;
					}
	
					List<RongIMClient.Message> rlist = null;
					if(ryc.getUnreadMessageCount() == 0) {
						rlist = RongIMUtil.getInstance(activity).getLatestMessages(ryc.getTargetId(), 1);
					} else {
						rlist = RongIMUtil.getInstance(activity).getHistoryMessages(ryc.getTargetId(), ryc.getLatestMessageId() + 1, 1);
					}
					if (rlist != null && rlist.size() > 0) {
						RongIMClient.Message message = rlist.get(0);
						if (message.getContent() instanceof AtsMessage) {
							AtsMessage atsMsg = (AtsMessage) message.getContent();
							if(atsMsg != null && atsMsg.getThumbUrls() != null && !atsMsg.getThumbUrls().isEmpty()) {
								ryc.setExt("1");
							} else {
								ryc.setExt("0");
							}
						}
					}
				}
  			}
    		
    		if (list != null && list.size() > 0) {
    			sortList(list);
    		}
  		}
  		
  		// Runs even when the client is unavailable, in which case the empty list switches on the
  		// empty-state views.
  		initRongyunList(list);
    }
  	
  	/**
  	 * An empty list shows the placeholder text and picture. A non-empty list hides them, installs
  	 * the click handler and sets the adapter.
  	 */
  	private void initRongyunList(List<RyConversationinfo> list) {
  		if (mShareAdapter == null) {
  			mShareAdapter = new SafeShareLinkmanAdapter(activity, list);
  		}
  		// In this branch the ListView gets no adapter or click listener. handleNewConversation
  		// checks for that later.
  		if (list.isEmpty()) {
			noshareTextView.setVisibility(View.VISIBLE);
			norecordpic.setVisibility(View.VISIBLE);
			mShareAdapter.setDataList(list);
			mShareAdapter.notifyDataSetChanged();
		} else {
			noshareTextView.setVisibility(View.GONE);
			norecordpic.setVisibility(View.GONE);
			// mSharelist is null only when initeView has not run.
			if(mSharelist == null){
				mShareAdapter.setDataList(list);
				mShareAdapter.notifyDataSetChanged();
			}else{
				mSharelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position indexes mShareAdapter.getList(), so that list must be the one
						// on screen.
						RyConversationinfo userinfo = (RyConversationinfo) mShareAdapter.getList().get(position);
						String headPath = userinfo.getHeadUrl();
						String guid = userinfo.getUid();
						String ananNumber = userinfo.getTargetId();
						Intent mIntent = null;
						// With no picfile list, the single picture path, thumbnail, head, uid and
						// target go to ImagePreviewActivity. One file also goes to
						// ImagePreviewActivity, and more than one file goes to
						// SendPicOverlayActivity.
						if (activity.picfile == null) {
							mIntent = new Intent(activity, ImagePreviewActivity.class);
							mIntent.putExtra("dataPath", activity.picpath);
							mIntent.putExtra("thumbPath", activity.thumbPath);
							mIntent.putExtra("headPath", headPath);
							mIntent.putExtra("guid", guid);
							mIntent.putExtra("ananNumber", ananNumber);
						} else if (activity.picfile.size() == 1) {
							mIntent = new Intent(activity, ImagePreviewActivity.class);
							mIntent.putExtra("picfile", activity.picfile);
							mIntent.putExtra("targetId", userinfo.getTargetId());
						} else {
							mIntent = new Intent(activity, SendPicOverlayActivity.class);
							mIntent.putExtra("picfile", activity.picfile);
							mIntent.putExtra("targetId", userinfo.getTargetId());
						}
						startActivity(mIntent); 
						
					}
				});
				mShareAdapter.setDataList(list);
				mSharelist.setAdapter(mShareAdapter);
				mShareAdapter.notifyDataSetChanged();
			}
		}
    }
  	
  	@Override
  	public void onDestroy() {
  		super.onDestroy();
  		// Pairs with the registration in onCreate.
  		activity.unregisterReceiver(mRefreshBroadcastReceiver);
  	}
  	
	/**
	 * If the target is already in the adapter's list, its ext, received time and unread count are
	 * updated in place. Otherwise a converted row is appended with ext set to thumbSize. The row
	 * is then saved, the list re-sorted and the view redrawn. A null adapter list does nothing.
	 * For example, a broadcast for an existing target with thumbnails sets ext "1" and a new time,
	 * so that row moves ahead of older rows with the same pin state.
	 */
	private void handleNewConversation(RongIMClient.Conversation conversation, int thumbSize) {
		if (conversation != null && conversation.getTargetId() != null) {
			List<RyConversationinfo> list = mShareAdapter.getDataList();
			RyConversationinfo rcInfo = null;
			if (list != null) {
				boolean isFind = false;
	        	for (RyConversationinfo rc : list) {
					if (conversation.getTargetId().equals(rc.getTargetId())) {
						isFind = true;
						rcInfo = rc;
						rcInfo.setExt(""+thumbSize);
						rcInfo.setReceivedTime(conversation.getReceivedTime());
						rcInfo.setUnreadMessageCount(conversation.getUnreadMessageCount());
						break;
					}
				}
	        	if (!isFind) {
	        		rcInfo = converToRyConversation(conversation);
	        		if (rcInfo != null) {
	        			rcInfo.setExt(""+thumbSize);
	        			list.add(rcInfo);
	        		}
	        	}
	        	RyConversationInfoDao.getInstance(activity).insertOrUpdate(rcInfo);
	        	// A single row needs no sorting.
	        	if (list.size() > 1) {
	        		sortList(list);
	        	}
	    		mShareAdapter.setDataList(list);
	    		mShareAdapter.notifyDataSetChanged();
	    		// A first load that found nothing left the list without adapter and click listener
	    		if (mSharelist.getAdapter() == null) {
	    			initRongyunList(list);
	    		}
			}
		}
	}
	
	private void sortList(List<RyConversationinfo> list) {
    	if (list != null) {
    		try{
    			// Sets the JDK property that requests the legacy merge sort before sorting. Any
    			// exception from the sort is printed to standard output and not passed on.
    			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    			Collections.sort(list, conversationComparator);
    		}catch(Exception e){
    			System.out.println(e);
    		}
    	}
	}
}
