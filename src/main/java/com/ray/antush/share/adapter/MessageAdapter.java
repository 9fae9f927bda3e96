/*
 * Binds a list of chat messages to rows for a share screen where image and text content expires
 * after a set viewing time. getView picks a left or right layout by message direction and renders
 * AtsMessage content as text or an image grid. It seeds and reads per-thumbnail remaining time
 * through RymessageFileInfoDAO, and shows destroyed or plain-text messages as a withdrawal notice.
 * The fields message, direction, viewHolder, text and linearParams are overwritten on every bind
 * and read afterwards by listeners and helpers. Row clicks toggle flags in two position-keyed maps
 * and call notifyDataSetChanged, and the next bind consumes each flag to open the activity's check
 * view or the copy/delete/withdraw dialog.
 */
package com.ray.antush.share.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.model.SFileVo;
import com.ray.antush.constant.Constant;
import com.ray.antush.widgets.MySpannableStringBuilder;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.ui.ImagePagerActivity;
import com.ray.antush.ui.ShareDialoguActivity;
import com.ray.antush.util.RongIMUtil;
import com.ray.antush.utils.DateUtil;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.core.util.StringUtils;

import io.rong.imlib.RongIMClient.Message;
import io.rong.imlib.RongIMClient.MessageContent;
import io.rong.imlib.RongIMClient.MessageDirection;
import io.rong.imlib.RongIMClient.SentStatus;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row's layout depends on the message direction, so the adapter reports two view types and
 * only recycles a row into the same layout.
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * The constructor replaces a null list with an empty ArrayList.
	 */
	private List<Message> data = null;
	private Context context;
	/**
	 * Holds the message of the row most recently bound by getView; grid listeners and the
	 * long-click path read it after binding has moved on.
	 */
	private Message message;
	/**
	 * Holder of the row bound last; the NoteLayout listeners compare the clicked view's id against
	 * its note_layout.
	 */
	public ViewHolder viewHolder;
	private MessageDirection direction;
	/**
	 * Layout params of the holder's relat container, fetched in getView before showMessagePic
	 * widens them.
	 */
	private RelativeLayout.LayoutParams linearParams;
	private CtsInfo ctsInfo;
	/**
	 * The constructor casts the context, so any context that is not a ShareDialoguActivity throws
	 * ClassCastException.
	 */
	private ShareDialoguActivity shareDialogActivity;
	/**
	 * The dialog most recently built by operateMessage; every MyClick branch dismisses this one
	 * instance.
	 */
	private Dialog dialog;

/**
 * Body text of the last AtsMessage bound; showMessagePic and the long-click dialog read it from
 * here.
 */
private String text="";//文本内容;

	boolean isComplete=true;

	/** 定义了一个 标识每条消息是否被选定的Map */
	public Map<Integer, Boolean> isCheckedMap = new HashMap<Integer, Boolean>();
    /**
     * Per-position flag for sent rows: a long press sets it to true, and the next getView resets
     * it and opens the operation dialog.
     */
    public  Map<Integer,Boolean> isLongCheckedMap=new HashMap<Integer,Boolean>();

	/**
	 * Blanks the contact's nick name unless its status is "1".
	 */
	public MessageAdapter(Context context, List<Message> data, CtsInfo ctsInfo) {
		this.context = context;
		this.shareDialogActivity=(ShareDialoguActivity)context;
		this.data = data;
		this.ctsInfo = ctsInfo;
		if (ctsInfo!=null&&!"1".equals(ctsInfo.getStatus())) {
			ctsInfo.setNickName("");
		}
		if (data == null) {
			this.data = new ArrayList<Message>();
		}
	}

	@Override
	public int getCount() {
		// Shows the activity's notice while the list is empty; 0 and 8 are Android's VISIBLE and
		// GONE.
		int i=0;
		if(data.size()==0){
			shareDialogActivity.destroynotice_tv.setVisibility(0);
		}else{
			shareDialogActivity.destroynotice_tv.setVisibility(8);
		}
		return data != null ? data.size() : i;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for sent and 0 for received messages, matching the right and left layouts
		// inflated in getView.
		return data.get(position).getMessageDirection() == MessageDirection.SEND ? 1
				: 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	 /**
	  * Every call overwrites the shared message, direction, viewHolder and text fields, and
	  * listeners created here close over this call's position and urls list.
	  */
	 @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {

		message = data.get(position);

		if (message == null) {
			return null;
		}
		MessageContent content =null;
		content = message.getContent();
		direction=message.getMessageDirection();

		// Row views and the holder are built only for fresh rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (MessageDirection.SEND == message.getMessageDirection()) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msg_right_item, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.msg_left_item, null);
			}
			viewHolder.message_Layout=(RelativeLayout) convertView
					.findViewById(R.id.msg_Layout);
			viewHolder.sendDateTextView = (TextView) convertView
					.findViewById(R.id.sendDateTextView);
			viewHolder.userAvatarImageView = (ImageView) convertView
					.findViewById(R.id.userAvatarImageView);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.gridview = (NoScrollGridView) convertView
					.findViewById(R.id.gridView1);
			viewHolder.messageTime = (Button) convertView
					.findViewById(R.id.messagtime_Btn);
			viewHolder.relat = (LinearLayout) convertView
					.findViewById(R.id.relear);
			viewHolder.sendfail_iv = (ImageView) convertView
					.findViewById(R.id.sendfail_iv);
			  viewHolder.note_layout = (RelativeLayout) convertView.findViewById(R.id.note_layout);

			viewHolder.withdraw_Btn = (Button) convertView
					.findViewById(R.id.withdraw_Btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(data.size()==0){
			viewHolder.sendDateTextView.setText("24小时前消息已销毁");
		}
		// Only the first row, or a message whose object name is "1", gets a date header; a null
		// date hides the header later.
		String dateString = null;
		if (position == 0) {
			dateString = DateUtil.getShareDateByLongTime(message.getSentTime());
		}else if("1".equals(message.getObjectName())) {
			dateString = DateUtil.getShareDateByLongTime(message.getSentTime());
		}
		    SentStatus status=message.getSentStatus();
		    final List<SFileVo> urls=new ArrayList<SFileVo>();
		    // Only non-destroyed AtsMessage content is drawn here. A destroyed status or a
		    // TextMessage falls to the withdrawal notice below, and any other content type leaves
		    // the row as it was.
		    if (!status.equals(SentStatus.DESTROYED) && !(content instanceof TextMessage)) {
		    	  if (content instanceof AtsMessage) {
					viewHolder.withdraw_Btn.setVisibility(8);
					viewHolder.message_Layout.setVisibility(0);
					AtsMessage msg = (AtsMessage) content;
					text = msg.getContent();

					if (msg.getThumbUrls() != null) {
						int size = msg.getThumbUrls().size();
						for (int i = 0; i < size; i++) {
							SFileVo thumBean=null;
							Integer dTime=null;
							String thumbUrl = msg.getThumbUrls().get(i);
							// A null result means the DAO has no record for this thumbnail, so it
							// is seeded with the message's effective time and guid.
							dTime=RymessageFileInfoDAO.getInstance(context).getEffTime(thumbUrl);
							//无次数
							if(dTime==null){
								RymessageFileInfoDAO.getInstance(context).insertOrUpdateEffTime(thumbUrl, msg.getEffTime()+"", msg.getGuid());
							}
							//单次查看时间
							thumBean=new SFileVo(message.getMessageId(),msg.getGuid(),thumbUrl,msg.getEffTime(), msg.getThumbUrls() == null ? 0 : msg.getThumbUrls().size());
							if (MessageDirection.SEND == direction) {
								thumBean.setSendType(0);
							} else {
								thumBean.setSendType(1);
							}
							urls.add(thumBean);	

 							Integer totalCount=0;
							// If the DAO reports zero remaining views for this guid, the activity
							// deletes the message; this check repeats once per thumbnail.
							totalCount=RymessageFileInfoDAO.getInstance(context).getTotalTime(msg.getGuid());
							//次数，当前为0
							if(totalCount!=null&&totalCount==0&&shareDialogActivity!=null){
								shareDialogActivity.deleteMessage(message.getMessageId());
							}

						}
					}
					  linearParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.relat
							.getLayoutParams();
					  viewHolder.gridview.setTag(urls);
					// With no thumbnails the row becomes text-only: the grid is hidden, the bubble
					// wraps its content, and blank text also hides the text and time views.
					if (urls==null||urls.size()==0) {
						viewHolder.gridview.setVisibility(View.GONE);
						linearParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
						viewHolder.relat.setLayoutParams(linearParams);
						if (!StringUtils.isBlank(text)) {
							showMessageText(text, viewHolder, message,position);
						}else{
							viewHolder.contentView.setVisibility(View.GONE);
							viewHolder.messageTime.setVisibility(View.GONE);
						}
					} else {
												
						List<SFileVo> imageUrl=(List<SFileVo>) viewHolder.gridview.getTag();	
						NoScrollGridAdapter gridAdapter = new NoScrollGridAdapter(context, message);
						showMessagePic(imageUrl, viewHolder, gridAdapter);
					}

					// A tapped cell opens the viewer with the target id of the message field, the
					// last row bound.
					viewHolder.gridview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
														View arg1, int position,
														long arg3) {
									SFileVo vo = urls.get(position);
									if (vo != null && vo.getThumbUrl() != null) {
										checkpic(vo,MessageAdapter.this.message.getTargetId());
									}
								}
							});
					viewHolder.gridview
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> arg0,
															   View arg1, int arg2, long arg3) {
									// Re-reads the row at the position captured from getView,
									// because the message field may belong to another row by now.
									message = data.get(position);
									direction=message.getMessageDirection();
									if (MessageDirection.SEND == direction) {
										MessageContent content=null;
										content = message.getContent();
										if(content instanceof AtsMessage){
										
										AtsMessage annMsg=(AtsMessage) content;
										Integer time=annMsg.getEffTime();
										// The item id (arg3) is used as the index into the
										// thumbnail URL list.
										String thumb=annMsg.getThumbUrls().get((int) arg3);
										Integer dTimes=RymessageFileInfoDAO.getInstance(context).getEffTime(thumb);
										//单次阅读时间
										if(dTimes!=null&&(dTimes==0||(time-dTimes)>1)){
									    	operateMessage(text,message,annMsg.getGuid(),annMsg.getThumbUrls(),urls,false);
											return true;
										}
										Integer totalCount=0;
										totalCount=RymessageFileInfoDAO.getInstance(context).getTotalTime(annMsg.getGuid());
										// Without a total count for the guid, no dialog is shown.
										if(totalCount==null){
											return true;
										}
										Integer timesNum=totalCount;
										int timeVieNum=0;
										// Adds the first thumbnail's stored time once per counted
										// view; for example, totalCount 2 and stored 5 gives 10.
										for(int i=0;i<timesNum;i++){
											String thumbUrl=annMsg.getThumbUrls().get(0);
											Integer endTime=RymessageFileInfoDAO.getInstance(context).getEffTime(thumbUrl);
											if(endTime!=null){
												int endTes=endTime;
												timeVieNum+=endTes;
											}
										}										
										// A remainder of time*totalCount minus that sum of 0
										// allows withdrawal, and more than 1 refuses it. For
										// example, time 5, totalCount 2 and sum 10 leave 0, so
										// withdrawal is allowed; a remainder of exactly 1 or below
										// 0 opens no dialog.
										if(time*totalCount-timeVieNum==0){
											operateMessage(text,message,annMsg.getGuid(),annMsg.getThumbUrls(),urls,true);
										}else if(time*totalCount-timeVieNum>1){
											operateMessage(text,message,annMsg.getGuid(),annMsg.getThumbUrls(),urls,false);
									}
								}
							}
									// The long press is always consumed, whichever branch ran.
									return true;
								}
							});

					// Received rows toggle the click flag. When the rebind finds it true, the flag
					// is reset first so the activity's check handler runs only once per click.
					if (MessageDirection.RECEIVE == direction) {
						viewHolder.note_layout.setOnClickListener(new NoteLayoutOnclick(position));

						Boolean isChecked = isCheckedMap.get(position);
					if(isChecked!=null) {
						if (isCheckedMap.get(position) == true) {
							isCheckedMap.put(position, false);
							shareDialogActivity.clickCheckMessage(position,viewHolder, context, text, message, direction, msg);
						}
					}
					}else if(MessageDirection.SEND == direction){
						// Sent rows use the long-click flag instead, and a true flag opens the
						// dialog with withdrawal allowed.
						viewHolder.note_layout.setOnLongClickListener(new NoteLayoutOnLongclick(position));
						Boolean isLongChecked = isLongCheckedMap.get(position);
						if(isLongChecked!=null) {
							if (isLongChecked == true) {
								isLongCheckedMap.put(position, false);
								operateMessage(text, message, msg.getGuid(), msg.getThumbUrls(), urls, true);
							}
						}

					}
					showHeadPicAndTime(direction, viewHolder, dateString);
		    	  }
			} else {
		 	   // The notice reads "you" for sent and "the other party" for received messages,
		 	   // followed by "withdrew a message", and hides the normal bubble.
		 	   viewHolder.withdraw_Btn.setVisibility(View.VISIBLE);
			    StringBuffer buffer = new StringBuffer("你");
			    if(MessageDirection.RECEIVE == direction){
			   	 buffer = new StringBuffer("对方");
			    }
		       buffer = buffer.append("撤回了一条消息");
		       viewHolder.withdraw_Btn.setText(buffer.toString());
		       viewHolder.message_Layout.setVisibility(View.GONE); 
				if(StringUtils.isBlank(dateString)) {
					viewHolder.sendDateTextView.setVisibility(View.GONE);
				}else{
					viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
					viewHolder.sendDateTextView.setText(dateString);
			}
		    }
		    
	        return convertView;  
	    }

	/**
	 * Sent rows show the text without the time button, and the fail icon appears only on FAILED;
	 * it is left unchanged while SENDING. Received rows show the text with the message extra on
	 * the time button, or a placeholder and the checkover background when the extra is blank.
	 */
	private  void showMessageText(String text, ViewHolder viewHolder, Message message, int position){
		viewHolder.contentView.setVisibility(View.VISIBLE);
		viewHolder.messageTime.setVisibility(View.VISIBLE);
		if (MessageDirection.SEND == message.getMessageDirection()) {
	     MySpannableStringBuilder spanBuilder=new MySpannableStringBuilder(context, text);
		 viewHolder.contentView.setText(spanBuilder);
			viewHolder.messageTime.setVisibility(View.INVISIBLE);
			SentStatus state = message.getSentStatus();
			if (state == SentStatus.FAILED) {
				viewHolder.sendfail_iv.setVisibility(View.VISIBLE);
			}else if (state == SentStatus.SENDING) {

			} else {
				viewHolder.sendfail_iv.setVisibility(View.GONE);
			}
		}else {
			viewHolder.messageTime.setVisibility(View.VISIBLE);
			String extra=message.getExtra();
			if(extra!=null&&extra.trim().length()>0){
				MySpannableStringBuilder spanBuilder=new MySpannableStringBuilder(context, text);
				viewHolder.contentView.setText(spanBuilder);
				viewHolder.messageTime.setBackgroundResource(R.drawable.checktime);
				   viewHolder.messageTime.setText(extra);
			}else{
				String content="点击查看";
				viewHolder.contentView.setText(content);
				viewHolder.messageTime.setBackgroundResource(R.drawable.checkover);
				viewHolder.messageTime.setText("");
			}
		}
	}
	
	/**
	 * Requires linearParams from getView. One image makes the bubble half the screen width plus 20
	 * in one column, so a width of 1080 gives 560. Two or more images take the full width in two
	 * columns.
	 */
	private void showMessagePic(List<SFileVo> imageUrl, ViewHolder viewHolder, NoScrollGridAdapter gridAdapter){
		if(!imageUrl.isEmpty()){
			if(StringUtils.isBlank(text)){
				viewHolder.contentView.setVisibility(View.GONE);
			}else{
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.contentView.setText(text);
			}
			viewHolder.messageTime.setVisibility(View.GONE);
			viewHolder.gridview.setVisibility(View.VISIBLE);
			if (imageUrl.size() == 1) {
				linearParams.width = MyLocalInfo.mwidth / 2 + 20;
				viewHolder.gridview.setNumColumns(1);
				viewHolder.relat.setLayoutParams(linearParams);
			} else if (imageUrl.size() >= 2) {
				linearParams.width = MyLocalInfo.mwidth;
				viewHolder.gridview.setNumColumns(2);
				viewHolder.relat.setLayoutParams(linearParams);
			}
			viewHolder.gridview.setAdapter(gridAdapter);
		}
	}
	
	/**
	 * The avatar branch tests the direction field, which getView sets just before calling, not the
	 * directions parameter.
	 */
	private void showHeadPicAndTime(MessageDirection directions, ViewHolder viewHolder, String time){
		if(StringUtils.isBlank(time)) {
			viewHolder.sendDateTextView.setVisibility(View.GONE);
		}else{
			viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
			viewHolder.sendDateTextView.setText(time);
		}
		
		if (MessageDirection.SEND == direction) {
			Bitmap bmp = ImageUtils.getMyHeadBitmap();
			if (bmp != null) {
				viewHolder.userAvatarImageView.setImageBitmap(bmp);
			} else {
				viewHolder.userAvatarImageView.setImageResource(R.drawable.pictureloading);
			}
			
		}else{
			if(ctsInfo != null){
				if (ctsInfo.getHead() != null) {
					ImageUtils.handleHead(ctsInfo.getHead(), ctsInfo.getAid(), viewHolder.userAvatarImageView);
				} else {
					viewHolder.userAvatarImageView.setImageResource(R.drawable.pictureloading);
				}
			}else{
				viewHolder.userAvatarImageView.setImageResource(R.drawable.pictureloading);
			}
		}
	}

	/**
	 * Opens the image pager only when the DAO holds a non-null, non-zero remaining time for the
	 * thumbnail, and copies that time onto the SFileVo first.
	 */
	private void checkpic(SFileVo vo,String targetId){
		if (vo != null && vo.getThumbUrl() != null) {
			Integer time = RymessageFileInfoDAO.getInstance(context).getEffTime(vo.getThumbUrl());
			if(time != null && time != 0){
				vo.setTime(time);
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("image", (Serializable) vo);
				intent.putExtra("targetId", targetId);
				context.startActivity(intent);
			}
		}
	}
	
	public List<Message> getData() {
		return data;
	}

	/**
	 * Resets both flag maps to false for positions 0 to size-1; keys at or beyond size keep their
	 * old values.
	 */
	public void setData(List<Message> data) {
		this.data = data;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			isCheckedMap.put(i, false);
		}
		for (int i = 0; i < size; i++) {
			isLongCheckedMap.put(i, false);
		}
		
	}

	/**
	 * Appends the message, clears all click flags, and redraws the list.
	 */
	public void addData(Message message) {
		this.data.add(message);
		int size = data.size();
		for (int i = 0; i < size; i++) {
			isCheckedMap.put(i, false);
		}
		for (int i = 0; i < size; i++) {
			isLongCheckedMap.put(i, false);
		}
		this.notifyDataSetChanged(); 
	}
	
	public void removeData(Message message){
		if(message != null){
			data.remove(message);
			this.notifyDataSetChanged(); 
		}

	}

	/**
	 * A null argument keeps the current contact info.
	 */
	public void setCtsInfo(CtsInfo ctsInfo) {
		if(ctsInfo!=null){
			this.ctsInfo = ctsInfo;
		}
	}

	/**
	 * Caches one row's views, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView iv_avatar;
		public TextView contentView;
		public NoScrollGridView gridview;
		public Button messageTime;
		public ImageView sendfail_iv;
		public Button withdraw_Btn;
		public RelativeLayout message_Layout;
		public TextView sendDateTextView;
		public LinearLayout relat;
		public ImageView userAvatarImageView;
		 public RelativeLayout note_layout;
	}
	
	/**
	 * Needs a non-null message, a non-blank guid and a target id, otherwise it does nothing. It
	 * shows a dialog sized to the whole display, labels the action button resend for FAILED sends
	 * and withdraw otherwise, and offers copy only when the message has no images.
	 */
	private void operateMessage(String text,final Message message,String guid ,final ArrayList<String> urlList,final List<SFileVo> imageUrls,boolean falg ){
		if (message != null&& !StringUtils.isBlank(guid)&&!StringUtils.isBlank(message.getTargetId())) {
			  LayoutInflater inflater=shareDialogActivity.getLayoutInflater();
              View layout = null;
				dialog = new Dialog(shareDialogActivity,   R.style.first_HalfScreen);    
				layout = inflater.inflate(R.layout.msg_right_set,(ViewGroup)shareDialogActivity.findViewById(R.id.dialog));
				Window window=dialog.getWindow();
		        window.setGravity(Gravity.FILL);
					dialog.setContentView(layout);
					dialog.show(); 
					WindowManager wm = shareDialogActivity.getWindowManager();
					Display d = wm.getDefaultDisplay();
					WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //对话框设置
					p.width = d.getWidth(); 
					p.height = d.getHeight(); 
					dialog.getWindow().setAttributes(p); 
					dialog.setCanceledOnTouchOutside(true);
					final Button copyBtn = (Button) dialog.findViewById(R.id.copy_Btn);
					final Button delteCancel = (Button) dialog.findViewById(R.id.delete_Btn);
					Button resendBtn = (Button) dialog.findViewById(R.id.resend_Btn);
					final View view1 = dialog.findViewById(R.id.view1);
					final View view2 = dialog.findViewById(R.id.view2);
					final View view3= dialog.findViewById(R.id.view3);
					final SentStatus state = message.getSentStatus();
					if(state == SentStatus.FAILED){
						resendBtn.setText(shareDialogActivity.getResources().getString(R.string.resend));
					}else{
						resendBtn.setText(shareDialogActivity.getResources().getString(R.string.withdraw));
					}
					if(imageUrls.size()==0){
						copyBtn.setVisibility(View.VISIBLE);
						view3.setVisibility(View.VISIBLE);
				    }else{
						copyBtn.setVisibility(View.GONE);
						view3.setVisibility(View.GONE);
				    }

 					copyBtn.setOnClickListener(new MyClick(state,text,message,guid,urlList,falg));
 					delteCancel.setOnClickListener(new MyClick(state,text,message,guid,urlList,falg));
 					resendBtn.setOnClickListener(new MyClick(state,text,message,guid,urlList,falg));
 					view1.setOnClickListener(new MyClick(state,text,message,guid,urlList,falg));
 					view2.setOnClickListener(new MyClick(state,text,message,guid,urlList,falg));
		}
	}
	
	/**
	 * Every clickable area of the dialog gets its own instance with the same arguments; picFlag
	 * carries the falg value from operateMessage.
	 */
	private class MyClick implements View.OnClickListener{
		private String conttext;
		private  Message msg;
		private SentStatus state;
		private ArrayList<String> urlList;
		private  String gid;
		private boolean picFlag;
	
		public MyClick(SentStatus status,String text,Message message,String guid ,ArrayList<String> urls,boolean flag){
			msg=message;
			urlList=urls;
			conttext=text;
			state=status;
			 gid=guid;
			 picFlag=flag;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both view1 and view2 only dismiss the dialog.
			case R.id.view1:
				dialog.dismiss();
				break;
			case R.id.view2:
				dialog.dismiss();
				break;
			case R.id.copy_Btn:
				copy(conttext, shareDialogActivity);
				dialog.dismiss();
				break;
			case R.id.delete_Btn:

				// The activity deletes the message and its thumbnail URLs before the dialog
				// closes.
				shareDialogActivity.clearMessage(msg.getMessageId(), urlList);

				dialog.dismiss();
				
				break;
			case R.id.resend_Btn:
				// When withdrawal is not allowed, the handler shows a toast and makes no change.
				if(!picFlag){
					dialog.dismiss();
					shareDialogActivity.showToast("此消息不可以撤回", Toast.LENGTH_SHORT);
					return;
				}
				// A failed send is sent again from the same content, and the old copy is cleared
				// afterwards.
				if(state ==SentStatus.FAILED ){
					shareDialogActivity.sendMessage(msg.getContent());
					shareDialogActivity.clearMessage(msg.getMessageId(), null);
					
				}else{
					   // Refreshes the shared connectivity flag. Offline, it shows a toast and
					   // returns without dismissing the dialog; online, it sends an undo notice to
					   // the peer, then undoes the message locally.
					   Constant. isConnectNet = ShareDialoguActivity.isConnectingToInternet(context);
					   if (!Constant. isConnectNet){
							shareDialogActivity.showToast("网络错误，请检查您的网络", Toast.LENGTH_SHORT);
							return;
							}
						shareDialogActivity.sendReviceMsg(gid, msg.getTargetId(), RongIMUtil.RecMsgType.MSG_UNDO);
						shareDialogActivity.undoMessage(msg.getMessageId(), urlList, msg.getTargetId());
				}
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Uses the android.text ClipboardManager and copies the content with surrounding whitespace
	 * trimmed.
	 */
	public static void copy(String content, Context context) {  
          // 得到剪贴板管理器  
          android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
          cmb.setText(content.trim());  
	  }
		    /**
		     * Toggles a received row's flag only if the map already holds an entry for that
		     * position, then redraws so getView acts on it.
		     */
		    class NoteLayoutOnclick implements View.OnClickListener {

   	private int position;
	public NoteLayoutOnclick(int position){
		this.position=position;
	}

    @Override
	public void onClick(View v) {

        int vid = v.getId();
			if (vid == viewHolder.note_layout.getId()) {
				Boolean isChecked = isCheckedMap.get(position);
				if(isChecked!=null) {
					if (isCheckedMap.get(position) == false) {
						isCheckedMap.put(position, true);
					} else if (isCheckedMap.get(position) == true) {
						isCheckedMap.put(position, false);
					}
					notifyDataSetChanged();
				}
			}

	}
}
  /**
   * Toggles a sent row's long-click flag the same way and returns false, so the long press is not
   * consumed here.
   */
  class NoteLayoutOnLongclick implements View.OnLongClickListener {
	private int position;

	public NoteLayoutOnLongclick(int position){
		this.position=position;
	}

	@Override
	public boolean onLongClick(View v) {

		int vid = v.getId();
		if (vid == viewHolder.note_layout.getId()) {
			Boolean isChecked = isLongCheckedMap.get(position);
			if(isChecked!=null) {
				if (isLongCheckedMap.get(position) == false) {
					isLongCheckedMap.put(position, true);
				} else if (isLongCheckedMap.get(position) == true) {
					isLongCheckedMap.put(position, false);
				}
				notifyDataSetChanged();
			}
		}
     return false;
	}
}
}
