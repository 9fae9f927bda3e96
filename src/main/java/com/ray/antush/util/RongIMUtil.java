/*
 * Wraps the RongIMClient SDK behind one lazily created instance that initialises the SDK, connects
 * with the token held in MyLocalInfo, and offers private-conversation operations such as sending,
 * deleting, drafts, blacklists and conversation queries. The connected client and the init flag
 * are static and shared by all callers. initRongyun or connectRongyun must run first; until then
 * the other methods return false, null or an empty string. Incoming messages go to one listener
 * that routes command notifications into local tables or broadcasts, and raises notifications for
 * AtsMessage content. A connection listener sends the user to login when kicked and reconnects on
 * other drop states.
 */
package com.ray.antush.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.MyNotification;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.LogInfoService;
import com.ray.antush.db.MsgDraftInfoDao;
import com.ray.antush.db.MsgRecInfoDao;
import com.ray.antush.db.RymessageFileInfoDAO;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.ui.ShareActivity;
import com.ray.antush.utils.Utils;
import com.ray.core.component.MyActivityManager;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongIMUtil {
	protected final String TAG = "RongIMUtil";
	/**
	 * Created once under the class lock in getInstance; volatile so the double-checked null test
	 * sees a fully built object.
	 */
	private static volatile RongIMUtil instance;
	/**
	 * Set by connectRongyun and cleared by disconnect; every method checks it for null before
	 * calling the SDK.
	 */
	public static RongIMClient client = null;
	/**
	 * Replaced on each later getInstance call, so listeners and SDK calls use the context passed
	 * most recently.
	 */
	private Context context;
	/**
	 * Holds the result of RongIMClient.init at first, then is overwritten by the async connect
	 * callbacks and by disconnect.
	 */
	public static boolean rongyunInit = false;
	/**
	 * Each constant's name is the command name sent in receipts; the receive listener matches
	 * incoming names by prefix, so a name such as "pic:30:id" still selects MSG_PIC.
	 */
	public enum RecMsgType{
		MSG_READ("msg",0),//消息已读
		MSG_PIC("pic",1),//图片已读
		MSG_UNDO("undo",2),
		SCREENSHOT("Screenshot",3);//有截屏
		// 成员变量  
	    private final String name;  
	    private final int value;  
	  
	    // 构造方法  
	    private RecMsgType(String name,int value) {  
	        this.name = name;  
	        this.value=value;
	    }

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}  
	}
	
	/**
	 * Routes by content type: CommandNotificationMessage receipts update local tables or go out as
	 * broadcasts and are then deleted, while AtsMessage content only triggers broadcasts and
	 * notifications.
	 */
	RongIMClient.OnReceiveMessageListener receiveMessageListener= new RongIMClient.OnReceiveMessageListener() {    // 接收消息的监听器。

		@Override
		public void onReceived(RongIMClient.Message message, int left) {
			Log.i(TAG, "---------------receive message--------------");
			// Routing below compares the end of this name, so a current activity must exist
			// whenever a message arrives.
			String packName=MyActivityManager.getAppManager().currentActivity().getLocalClassName();
			
			RongIMClient.MessageContent msgContent=message.getContent();
			if(msgContent instanceof CommandNotificationMessage){
				Log.i(TAG, "---------------CommandNotificationMessage message--------------");
				CommandNotificationMessage cnMsg = (CommandNotificationMessage)msgContent;
				
				if(cnMsg!=null){
					String cnType=cnMsg.getName();
					String data=cnMsg.getData();
					if(!TextUtils.isEmpty(cnType)){
						// Checked in the order msg, undo, pic, Screenshot; the first prefix that
						// matches wins and the rest are skipped.
						if(cnType.startsWith(RecMsgType.MSG_READ.getName())){
							
							// While the dialogue screen is open it receives the receipt as a
							// broadcast and the table is not written; on any other screen the
							// receipt is stored for later.
							if(packName.endsWith("ShareDialoguActivity")){
								//广播消息
								Intent intent = new Intent();  
				        		intent.setAction(Constant.broadcastAction_rec);  
				        		intent.putExtra("type", RecMsgType.MSG_READ.getName());
				        		intent.putExtra("targetId", message.getTargetId()); 
				        		intent.putExtra("data", data);
				        		context.sendBroadcast(intent);  
							}else{
								MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, data, null);
							}
						}
						else if(cnType.startsWith(RecMsgType.MSG_UNDO.getName())){
							if(packName.endsWith("ShareDialoguActivity")){
								//广播消息
								Intent intent = new Intent();  
				        		intent.setAction(Constant.broadcastAction_rec);  
				        		intent.putExtra("type", RecMsgType.MSG_UNDO.getName());
				        		intent.putExtra("targetId", message.getTargetId()); 
				        		intent.putExtra("data", data);
				        		context.sendBroadcast(intent);  
							}else{
								//isRead=-1代表已撤回
								MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, data, "-1");
							}
						}
						else if(cnType.startsWith(RecMsgType.MSG_PIC.getName())){
							// Example: "pic:30:abc" splits into ["pic","30","abc"], so arr[2]
							// "abc" is the id and arr[1] "30" the effective time; names without
							// exactly three parts are ignored.
							String[] arr=cnType.split(":");
							if(arr!=null && arr.length==3){
								//图片已打开，名称格式pic:有效时间:id
								RymessageFileInfoDAO.getInstance(context).insertOrUpdateEffTime(data, arr[2],arr[1]);
								
								if(packName.endsWith("ShareDialoguActivity")){
									//广播消息
									Intent intent = new Intent();  
					        		intent.setAction(Constant.broadcastAction_rec);  
					        		intent.putExtra("type", RecMsgType.MSG_PIC.getName());
					        		intent.putExtra("targetId", message.getTargetId()); 
					        		intent.putExtra("data", arr[1]);
					        		context.sendBroadcast(intent);  
								}
							}
						}
						else if(cnType.startsWith(RecMsgType.SCREENSHOT.getName())){
							// Stored under a key of type plus sender, e.g. "Screenshot_u42",
							// before any broadcast, so the record is kept whichever screen is
							// showing.
							MsgRecInfoDao.getInstance(context).insertOrUpdate(MyLocalInfo.uid, RecMsgType.SCREENSHOT.getName()+"_"+message.getTargetId(), data);
							if(packName.endsWith("ShareDialoguActivity") || packName.endsWith(ShareActivity.class.getSimpleName())){
								//广播消息
								Intent intent = new Intent();  
				        		intent.setAction(Constant.broadcastAction_rec);  
				        		intent.putExtra("type", RecMsgType.SCREENSHOT.getName()+"_"+message.getTargetId());
				        		intent.putExtra("targetId", message.getTargetId()); 
				        		intent.putExtra("data", data);
				        		context.sendBroadcast(intent);  
							}
						}
					}
					//删除此消息
					deleteMessage(message);
				}
			}else if(msgContent instanceof AtsMessage){
				Log.i(TAG, "---------------AtsMessage message--------------");
				AtsMessage msg =(AtsMessage)msgContent;			
				boolean isSendNotice=false;
                if(msg!=null){
                	//推送内容为"0"或"1"的消息忽略
                	if("0".equals(msg.getPushContent()) || "1".equals(msg.getPushContent())){
                		return;
                	}
                	// Only the dialogue screen gets the message id; the share screen gets a
                	// thumbnail count, 0 when getThumbUrls is null. Neither of these two sets
                	// isSendNotice, so they notify only through the check below.
                	if(packName.endsWith("ShareDialoguActivity")){
                		//广播消息
                		Intent intent = new Intent();  
                		intent.setAction(Constant.broadcastAction);  
                		intent.putExtra("targetId", message.getTargetId()); 
                		intent.putExtra("mid",message.getMessageId()); 
                		context.sendBroadcast(intent);  
                	}else if(packName.endsWith(ShareActivity.class.getSimpleName())){
                		Constant.IS_NEW_MSG=true;
                		Intent intent = new Intent();  
                		intent.setAction(Constant.broadcastAction);  
                		intent.putExtra("msgThumbUrl",msg.getThumbUrls()==null?0:msg.getThumbUrls().size());
                		intent.putExtra("targetId", message.getTargetId()); 
                		context.sendBroadcast(intent); 
                	}else if(packName.endsWith("EncryptActivity") || packName.endsWith("CameraActivity")){
                		Constant.IS_NEW_MSG=true;
                		isSendNotice=true;
                		//广播消息
                		Intent intent = new Intent();  
                		intent.setAction(Constant.broadcastAction);  
                		intent.putExtra("targetId", message.getTargetId()); 
                		context.sendBroadcast(intent);
                	}else{
                		Constant.IS_NEW_MSG=true;
                		isSendNotice=true;
                	}
                	// The helper returns true when this package has a foreground process; when it
                	// returns false a notification is raised whatever screen matched above.
                	boolean isBackground=isAppBroughtToBackground(context);
            		if(!isBackground){
            			isSendNotice=true;
            		}
            		if(isSendNotice){
            			// Persists IS_NEW_MSG before notifying; tapping the notification opens
            			// ShareActivity in a new or reset task.
            			MyLocalInfo.setIsNewMsg(context,Constant.IS_NEW_MSG);
            			Intent mIntent = new Intent(context, ShareActivity.class);
        		        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        				MyNotification.notification(context, mIntent, "安图生有新消息啦","");
            		}
                }
			}
			
		}
	};
	
	/**
	 * KICKED_OFFLINE_BY_OTHER_CLIENT sends the user to LoginActivity; any other status apart from
	 * CONNECTED, CONNECTING and NETWORK_UNAVAILABLE re-runs initRongyun.
	 */
	RongIMClient.ConnectionStatusListener connectionStatusListener= new RongIMClient.ConnectionStatusListener() {   // 监护融云连接状态。

		@Override
		public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
			Log.i(TAG, "---ConnectionStatus---"+status);
			if(status!=null){
				if(status==RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
					Log.e("ShareDialog", MyLocalInfo.uid+"账号在其他设备上登录");
					Intent intent=new Intent(context,LoginActivity.class);
					// The current context is cast to Activity below, so it must be an Activity at
					// this point or the cast throws ClassCastException.
					intent.putExtra("103000", 3014);
					((Activity)context).startActivity(intent);
					((Activity)context).finish();
				}else if(status!=RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
						&& status!=RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING
						&& status!=RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE){
					// initRongyun re-initialises the SDK and, with a token present, calls
					// connectRongyun, which registers both listeners again.
					initRongyun();//重连
				}
			}
		}
		
	};
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	private RongIMUtil(Context context){
		this.context=context;
		
	}
	
	/**
	 * Only the first call creates the instance; later calls swap in their context, so the instance
	 * follows whichever caller asked last.
	 */
	public static RongIMUtil getInstance(Context context){
		if(instance==null){
			synchronized(RongIMUtil.class){
				if(instance==null){
					instance=new RongIMUtil(context);
				}
			}
		}else{
			instance.setContext(context);			
		}
		return instance;
	}
	
	/**
	 * Initialises the SDK and registers the two custom message types before any connect, so
	 * incoming messages of those types can be decoded; a registration failure is only logged.
	 */
	public boolean initRongyun(){
		//	初始化SDK
		rongyunInit = RongIMClient.init(context);
        try {
            RongIMClient.registerMessageType(AtsMessage.class);
            RongIMClient.registerMessageType(WebMessage.class);
        } catch (AnnotationNotFoundException e) {
            Log.e(TAG, "registerMessageType error");
        }
        if(!rongyunInit){
        	Log.e(TAG, "RongIM 初始化失败");
        }
        //	融云连接
        if(!TextUtils.isEmpty(MyLocalInfo.rongyunToken)){
        	connectRongyun();
        }
        // Reports only the init result; the connect outcome arrives later through the callback,
        // which rewrites rongyunInit.
        return rongyunInit;
	}
	
	/**
	 * Connects with the stored token and, once a client object exists, attaches the default
	 * receive and status listeners; a blank or null token only logs.
	 */
	public RongIMClient connectRongyun(){
		try {
			if(MyLocalInfo.rongyunToken!=null && MyLocalInfo.rongyunToken.trim().length()!=0){
				client=RongIMClient.connect(MyLocalInfo.rongyunToken, new RongIMClient.ConnectCallback() {

		            @Override
		            public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
		            	rongyunInit=false;
		                Log.e("ShareDialog", "RongIM ErrorCode:" + errorCode.getMessage());
		            }

		            @Override
		            public void onSuccess(String userId) {
		                Log.i("ShareDialog", "-----RongIMClient connect success-----"+userId);
		                rongyunInit=true;
		            }
		        });
				
				// A null client leaves both listeners unregistered and the flag false.
				if(client==null){
					rongyunInit=false;
					return client;
				}
				//注册接收消息事件
				registerReceiveMessageListener(receiveMessageListener);
				//注册连接状态事件
				registerConnectionStatusListener(connectionStatusListener);
			}else{
				Log.e(TAG, "获取RongIM token失败");
			}
			
		} catch (Exception e) {
			// Any exception from connect or listener registration is logged, and the current
			// client, possibly null, is returned.
			e.printStackTrace();
			Log.e(TAG, "connect error", e);
		}
		return client;
	}
	
	public RongIMClient getClient(){
		return client;
	}
	
	public boolean isInit(){
		return rongyunInit;
	}
	
	/**
	 * 新接收消息监听
	 * @param receiveListener
	 */
	public void registerReceiveMessageListener(RongIMClient.OnReceiveMessageListener receiveListener){
		// A null argument falls back to the default listener; nothing is registered while client
		// is null.
		if(receiveListener==null){
			receiveListener=receiveMessageListener;
		}
		if(client!=null && receiveListener!=null){
			client.setOnReceiveMessageListener(receiveListener);
		}
	}
	
	/**
	 * 融云链接监听
	 * @param connectionListener
	 */
	public void registerConnectionStatusListener(RongIMClient.ConnectionStatusListener connectionListener){
		if(connectionListener==null){
			connectionListener=connectionStatusListener;
		}
		if(client!=null && connectionListener!=null){
			// The status listener is set statically on RongIMClient, yet only when a client
			// exists.
			RongIMClient.setConnectionStatusListener(connectionListener);
		}
	}
	
	/**
	 * 重新连接融云服务
	 */
	public RongIMClient reconnectRm(){
		// Without a client this does a full init and connect; with one it reuses it and only logs
		// the reconnect result.
		if(client==null){
			initRongyun();
		}else{
			client.reconnect(new RongIMClient.ConnectCallback() {

	            @Override
	            public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
	            	Log.i(TAG, "reconnect failed");
	            }

	            @Override
	            public void onSuccess(String userId) {
	            	Log.i(TAG, "reconnect success");
	            }
	        });
		}
		return client;
	}
	
	/**
	 * 融云断开
	 */
	public void disconnect(){
		if(client!=null){
			client.disconnect();
		}
		//释放client，以便可以再次连接
		client=null;
		// Clearing both lets connectRongyun build a new client; every wrapper returns its default
		// until then.
		rongyunInit=false;
	}
	
	/***
	 * 添加到黑名单
	 * @param targetId
	 * @param callback
	 */
	public void addToBlacklist(final String targetId,RongIMClient.AddToBlackCallback callback){
		// With a null client or empty id nothing happens and the callback is never invoked.
		if(client!=null && !TextUtils.isEmpty(targetId)){
			client.addToBlacklist(targetId, callback);
		}
	}
	
	/***
	 * 从黑名单移除
	 * @param targetId
	 */
	public void removeBlacklist(final String targetId){
		// Removal is only attempted after the status query succeeds; a query error is logged and
		// stops there.
		if(client!=null){
			//先获取黑名单状态，成功后再调用移除方法
			client.getBlacklistStatus(targetId, new RongIMClient.GetUserBlacklistCallback() {
		        @Override
		        public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
		        	client.removeFromBlacklist(targetId, new RongIMClient.RemoveFromBlacklistCallback() {
		    			
		    			@Override
		    			public void onSuccess() {
		    				Log.i(TAG, targetId+"移除黑名单成功");
		    			}
		    			
		    			@Override
		    			public void onError(RongIMClient.RemoveFromBlacklistCallback.ErrorCode errorCode) {
		    				Log.e(TAG, targetId+"移除黑名单失败->"+errorCode.getValue()+":"+errorCode.getMessage());
		    			}
		    		});
		        }

		        @Override
		        public void onError(RongIMClient.GetUserBlacklistCallback.ErrorCode errorCode) {
		        	Log.e(TAG,"获取黑名单失败->"+errorCode.getValue()+":"+errorCode.getMessage());
		        }
		    });
		}
	}
	
	/**
	 * 撤回消息
	 * @param messageId
	 * @param urls
	 */
	
	public boolean undoMessage(int messageId,ArrayList<String> urls){
		//使消息不可见，而不是在数据库中删除消息
		boolean delRs=setMessageSentStatus(messageId, RongIMClient.SentStatus.DESTROYED);
		//删除七牛上文件
		if(urls!=null){
			// Each URL's last path segment is one key, and that key minus its last two characters
			// is a second, e.g. ".../abc_s" deletes "abc_s" then "abc". A segment shorter than two
			// characters makes substring throw.
			String key="";
			for(String url:urls){
				key=url.substring(url.lastIndexOf("/")+1);
				RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);
				key = key.substring(0,key.length()-2);
				RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);
			}
		}
		
		// Reflects only the local status change; the outcome of the file deletions is not checked.
		return delRs;
	}
	
	/**
	 * 删除消息
	 * @param messageId
	 * @param urls
	 */
	
	public boolean deleteMessage(int messageId,ArrayList<String> urls){
		// Same key derivation as undoMessage, but the message is removed from the local store
		// instead of being marked DESTROYED.
		boolean delRs=deleteMessage(messageId);
		//删除七牛上文件
		if(urls!=null){
			String key="";
			for(String url:urls){
				key=url.substring(url.lastIndexOf("/")+1);
				RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);
				key = key.substring(0,key.length()-2);
				RequestHandler.deleteQiniuFile(context, null, null, MyLocalInfo.uid, key);
			}
		}
		
		return delRs;
	}
	
	/***
	 * 删除自定义消息，AtsMessage会先给发送方发送已读回执
	 * @param message
	 * @return
	 */
	public boolean deleteMessage(RongIMClient.Message message){
		if(message==null){
			return false;
		}
		// For AtsMessage content a MSG_READ receipt carrying its guid goes to the sender first,
		// then the message and its thumbnail files are deleted.
		if(message.getContent() instanceof AtsMessage){
			AtsMessage atsMsg=(AtsMessage)message.getContent();
			//发送回执
			sendReviceMsg(atsMsg.getGuid(), message.getTargetId(), RecMsgType.MSG_READ);
			return deleteMessage(message.getMessageId(), atsMsg.getThumbUrls());
		}
		return deleteMessage(message.getMessageId());
	}
	
	/***
	 * 删除消息
	 * @param mid
	 * @return
	 */
	public boolean deleteMessage(int mid){
		// Ids of zero or below are rejected without calling the SDK, e.g. mid 0 returns false.
		return (client==null || mid<=0) ? false:client.deleteMessages(new int[]{mid});
	}
	
	/***
	 * 发送回执消息
	 * @param data
	 * @param targetId  发消息给改好友执行回执操作
	 * @param cnType
	 */
	public void sendReviceMsg(String data,String targetId,RecMsgType cnType){
		// The type name serves as both command name and push content, e.g. MSG_READ gives "msg"
		// for both, which the receive listener matches by prefix.
		CommandNotificationMessage noticeMsg = CommandNotificationMessage.obtain(cnType.getName(), data);
		noticeMsg.setPushContent(cnType.getName());
		sendReviceMsg(noticeMsg,targetId);
	}
	
	/***
	 * 发送回执消息
	 * @param noticeMsg
	 * @param targetId  发消息给改好友执行回执操作
	 */
	public void sendReviceMsg(final CommandNotificationMessage noticeMsg,final String targetId){
		// With no client the receipt is dropped without retry or log.
		if(client!=null){
			client.sendMessage(RongIMClient.ConversationType.PRIVATE, targetId, noticeMsg, new RongIMClient.SendMessageCallback() {

				@Override
				public void onError(int messageId, RongIMClient.SendMessageCallback.ErrorCode e) {
					LogInfoService.saveLogInfo(context, MyLocalInfo.uid, 50, e.getValue()+":message:"+e.getMessage(), ""+String.valueOf(noticeMsg),Utils.getIMEI(context));
					Log.e(TAG, "发送receive失败"+messageId+" code:"+e.getValue()+":message:"+e.getMessage());
					// Error 405 is treated as delivered. Any other error marks the message FAILED,
					// reconnects, sends the same notice again five seconds later and deletes the
					// failed local copy. This repeats on each failure while Constant.isConnectNet
					// is true and targetId is non-empty.
					if(e.getValue()==405){
						//设定消息为发送成功
						client.setMessageSentStatus(messageId, RongIMClient.SentStatus.SENT);
					}else{
						//设定消息为发送失败
						client.setMessageSentStatus(messageId, RongIMClient.SentStatus.FAILED);
						reconnectRm();
						//消息发送失败重新发送
						if(Constant.isConnectNet && !TextUtils.isEmpty(targetId)){
							// The retry runs on the main looper after 5000 ms and calls this same
							// method, which does nothing if client has been cleared by then.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									sendReviceMsg(noticeMsg,targetId);
								}
							}, 5000);
							deleteMessage(messageId);
						}
					}
				}

				@Override
				public void onProgress(int messageId, int progress) {
					
				}

				@Override
				public void onSuccess(int messageId) {
					// Success and failure both go to LogInfoService with the same type value, told
					// apart only by the text.
					LogInfoService.saveLogInfo(context, MyLocalInfo.uid, 50, "发送回执成功"+noticeMsg.getData()+"targetId"+targetId, ""+String.valueOf(noticeMsg),Utils.getIMEI(context));
				}
				
			});
		}
		
	}
	
	/***
	 * 判断应用进程是否处于前台
	 * @param context
	 * @return 处于前台时返回true
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppBroughtToBackground(final Context context) {
		// Scans running processes for one named like this package with foreground importance; a
		// null process list yields false.
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    break;
                }
            }
        }
        return result;
	}
	
	/****
	 * 发送消息给好友
	 * @param targetId
	 * @param content
	 * @param sendHandler
	 */
	public void sendMessage(final String targetId,final RongIMClient.MessageContent content,final Handler sendHandler){
		// Without a client this only starts init and connect; the message is not sent and
		// sendHandler receives nothing, so callers must retry.
		if(client==null){
			initRongyun();
		}else{
			try {
				//发送消息
				 client.sendMessage(RongIMClient.ConversationType.PRIVATE,targetId, content, new RongIMClient.SendMessageCallback() {

					@Override
					public void onError(final int messageId, RongIMClient.SendMessageCallback.ErrorCode e) {
						Log.e(TAG, "发送失败"+messageId+" code:"+e.getValue()+":message:"+e.getMessage());
						
						if(e.getValue()==405){
							//设定消息为发送成功
							client.setMessageSentStatus(messageId, RongIMClient.SentStatus.SENT);
						}else{
							//设定消息为发送失败
							client.setMessageSentStatus(messageId, RongIMClient.SentStatus.FAILED);
							reconnectRm();
						}
						// Error and success both post a Message whose what is the message id; on
						// error obj holds the ErrorCode, on success obj is empty, which is how the
						// handler tells them apart.
						Message sMsg=new Message();
						sMsg.what=messageId;
						sMsg.obj=e;
						sendHandler.sendMessage(sMsg);
					}

					@Override
					public void onProgress(int messageId, int progress) {
						
					}

					@Override
					public void onSuccess(int messageId) {
						Log.i(TAG, "发送成功"+messageId);
						//删除草稿
						MsgDraftInfoDao.getInstance(context).deleteByUidAndTargetId(MyLocalInfo.uid, targetId);
						sendHandler.sendEmptyMessage(messageId);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "发送失败",e);
				// An exception thrown by sendMessage itself posts what -1 and triggers a fresh
				// connect.
				sendHandler.sendEmptyMessage(-1);
				connectRongyun(); 
			}
		} 
	}
	
	/****
	 * 设置消息的发送状态。
	 * @param messageId
	 * @param status
	 * @return
	 */
	public boolean setMessageSentStatus(int messageId,RongIMClient.SentStatus status){
		// Returns false without a client instead of calling the SDK.
		return client==null?false:client.setMessageSentStatus(messageId,status);
	}
	
	/****
	 * 向本地会话中插入一条消息
	 * @param targetId
	 * @param senderId
	 * @param messageContent
	 * @return
	 */
	public RongIMClient.Message insertMessage(String targetId,String senderId,RongIMClient.MessageContent messageContent){
		// Like the wrappers below, returns the type's default (null, false or empty string) when
		// there is no client or the target id is empty, and otherwise always targets a PRIVATE
		// conversation.
		return (client==null || TextUtils.isEmpty(targetId))?null:client.insertMessage(RongIMClient.ConversationType.PRIVATE, targetId, senderId, messageContent);
	}    
	
	/****
	 * 保存消息草稿
	 * @param targetId
	 * @param content
	 * @return
	 */
	public boolean saveTextMessageDraft(String targetId,String content){
		return (client==null || TextUtils.isEmpty(targetId))?false:client.saveTextMessageDraft(RongIMClient.ConversationType.PRIVATE, targetId, content);
	}    
	
	/***
	 * 获取草稿
	 * @param targetId
	 * @return
	 */
	public String getTextMessageDraft(String targetId){
		return (client==null || TextUtils.isEmpty(targetId))?"":(client.getTextMessageDraft(RongIMClient.ConversationType.PRIVATE, targetId));
	}    
	
	/***
	 * 清除未读
	 * @param targetId
	 * @return
	 */
	public boolean clearMessagesUnreadStatus(String targetId){
		return (client==null || TextUtils.isEmpty(targetId))?false:client.clearMessagesUnreadStatus(RongIMClient.ConversationType.PRIVATE, targetId);
	}    
	
	/***
	 * 在本地插入一条撤回提示消息
	 * @param targetId
	 * @param senderId
	 * @param type type=1代表对方，其他代表本地用户
	 * @return
	 */
	public RongIMClient.Message insertUndoMessage(String targetId,String senderId,int type){
		RongIMClient.Message message=null;
		if(client!=null && !TextUtils.isEmpty(targetId)){
			String name="你";
			// type 1 labels the other party, giving "对方撤回了一条消息"; any other value uses "你".
			if(type==1){
				name="对方";
			}
			TextMessage txtMessage=TextMessage.obtain(name+"撤回了一条消息");
			// The notice is inserted only locally, with senderId as sender; null comes back when
			// the guard fails.
			message=client.insertMessage(RongIMClient.ConversationType.PRIVATE, targetId, senderId, txtMessage);
		}
		return message;
	}
	
	/***
	 * 获取会话列表
	 * @return
	 */
	public List<RongIMClient.Conversation> getConversationList(){
		// Only the client is checked here, since there is no target id.
		return client==null?null:client.getConversationList();
	}
	
	
	/***
	 * 获取会话
	 * @param targetId
	 * @return
	 */
	public RongIMClient.Conversation getConversation(String targetId){
		return (client==null || TextUtils.isEmpty(targetId))?null:client.getConversation(RongIMClient.ConversationType.PRIVATE, targetId);
	}
	
	/***
	 * 设置会话置顶
	 * @param targetId
	 * @param isTop
	 * @return
	 */
	public boolean setConversationToTop(String targetId,boolean isTop){
		return (client==null || TextUtils.isEmpty(targetId))?false:client.setConversationToTop(RongIMClient.ConversationType.PRIVATE, targetId,isTop);
	}
	
	/*
	 * 获取与某人的消息列表
	 */
	
	public List<RongIMClient.Message> getHistoryMessages(String targetId,int firstMessageId,int count){
		// firstMessageId and count are passed through unchanged to the SDK query.
		return (client==null || TextUtils.isEmpty(targetId))?null:client.getHistoryMessages(RongIMClient.ConversationType.PRIVATE, targetId, firstMessageId, count);
	}	
	
	/*
	 * 获取与某人最新的count条消息
	 */
	public List<RongIMClient.Message> getLatestMessages(String targetId,int count){
		return (client==null || TextUtils.isEmpty(targetId))?null:client.getLatestMessages(RongIMClient.ConversationType.PRIVATE, targetId, count);
	}
	
	/***
	 * 删除此会话聊天记录
	 * @return
	 */
	public boolean clearMessages(String targetId){
		return (client==null || TextUtils.isEmpty(targetId))?false:client.clearMessages(RongIMClient.ConversationType.PRIVATE, targetId);
	}
	
	/***
	 * 删除会话
	 * @return
	 */
	public boolean removeConversation(String targetId){
		return (client==null || TextUtils.isEmpty(targetId))?false:client.removeConversation(RongIMClient.ConversationType.PRIVATE, targetId);
	}
	
}
