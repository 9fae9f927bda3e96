/*
 * Hosts the home screen, where a tab indicator decides the fragment, toolbar title, options menu
 * and floating action buttons shown, each taken from the Tab list built in setUpData. setUpData
 * relies on tab_indicator, which setUpView assigns, so views must be set up first. An IM watcher
 * registered from onStart to onStop badges the first tab for AtsMessage or WebMessage content and
 * shows a kick-off dialog when another client takes the session. onNewIntent turns an integer
 * action extra into a restart, logout, kick-off, tab switch or private chat. A first-use guide
 * overlay appears per tab until the floating menu button dismisses it and clears that tab's
 * preference flag.
 */
package com.ray.antush.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ray.antush.R;
import com.ray.antush.album.LocalAblumActivity;
import com.ray.antush.album.camera.CameraActivity;
import com.ray.antush.constants.Constants;
import com.ray.antush.contacts.ChooseContactActivity;
import com.ray.antush.contacts.FindUserListActivity;
import com.ray.antush.contacts.PhoneContactListActivity;
import com.ray.antush.core.AppStatusTracker;
import com.ray.antush.core.BaseActivity;
import com.ray.antush.core.BaseFragment;
import com.ray.antush.core.LocationTracker;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.core.OnHomeOperateListener;
import com.ray.antush.db.DBManager;
import com.ray.antush.group.GroupListActivity;
import com.ray.antush.im.PrivateChatActivity;
import com.ray.antush.im.core.IMManager;
import com.ray.antush.im.core.IMWatcher;
import com.ray.antush.im.model.rong.AtsMessage;
import com.ray.antush.im.model.rong.WebMessage;
import com.ray.antush.login.LoginActivity;
import com.ray.antush.login.WelcomeActivity;
import com.ray.antush.utils.PrefInfoUtil;
import com.ray.core.util.StringUtils;
import com.ray.antush.utils.Trace;
import com.ray.antush.widgets.fab.Fab;
import com.ray.antush.widgets.fab.FloatingActionButton;
import com.ray.antush.widgets.fab.FloatingActionMenu;
import com.ray.antush.widgets.tab.Tab;
import com.ray.antush.widgets.tab.TabIndicator;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Acts as its own tab-click, floating-button-click and home-operation listener, so the tab bar,
 * every generated floating button and the hosted fragments all call back into this activity.
 */
public class HomeActivity extends BaseActivity implements TabIndicator.OnTabClickListener,
		View.OnClickListener, OnHomeOperateListener {

	private TabIndicator tab_indicator;
	private FloatingActionMenu fab_menu;

	/**
	 * True while album selection mode hides the tab bar and floating button; onBackPressed checks
	 * it to leave that mode before any exit handling.
	 */
	private boolean isAlbumEditMode;
	/**
	 * Starts at 0, so the first back press always shows the exit hint, because the current time
	 * minus 0 is far above 1500 ms.
	 */
	private long lastExitTimeStamp;
	/**
	 * Replaced by a new instance on each tab click; menu and result handlers cast it to the
	 * fragment type of the tab they expect to be showing.
	 */
	private BaseFragment mCurrentFragment;
	private ArrayList<Tab> tabs;
	private LinearLayout mNewBieGuideLayout;
	private ImageView mNewBieGuideImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra yields -1 and falls to default, doing nothing; 3 and 5 select tabs 0 and
		// 1, while 4 also needs the target id extra.
		int action = intent.getIntExtra("key_home_action", -1);
		switch (action) {
		case 0:
			protectApp();
			break;
		case 1:
			logout();
			break;
		case 2:
			kickOff();
			break;
		case 3:
			switchTab(0);
			break;
		case 4:
			String targetId = intent.getStringExtra("key_chat_target_id");
			startToPrivateChat(targetId);
			break;
		case 5:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	private void switchTab(int action) {
		tab_indicator.setCurrentTab(action);
	}

	private void startToPrivateChat(String targetId) {
		// A blank target id starts no chat screen.
		if (!StringUtils.isBlank(targetId)) {
			Intent intent = new Intent(HomeActivity.this,
					PrivateChatActivity.class);
			intent.putExtra("key_chat_target_id", targetId);
			startActivity(intent);
		}
	}

	private void logout() {
		reset();
		startActivity(new Intent(HomeActivity.this, LoginActivity.class));
		// Finishing here means back from the login screen cannot return to this home instance.
		finish();
	}

	@Override
	protected void protectApp() {
		Trace.d(toString() + ": protectApp");
		Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void kickOff() {
		// Posting to the UI thread lets the dialog be built whichever thread calls kickOff,
		// including the IM watcher's connection callback.
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(HomeActivity.this)
						.setTitle(R.string.mKickOffTitle)
						.setMessage(R.string.mKickOffLabel)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On confirmation, IM work is stopped and the database
										// closed before the app status is set to 0 and the login
										// screen opened.
										IMManager.getInstance().stopWork();
										DBManager.getInstance().closeDatabase();
										AppStatusTracker.getInstance().setAppStatus(0);
										startActivity(new Intent(
												HomeActivity.this,
												LoginActivity.class));
										finish();
									}
								}).create().show();
			}
		});
	}

	@Override
	protected void setUpContentView() {
		setContentView(R.layout.activity_home, 3);
	}

	@Override
	protected void setUpData() {
		LocationTracker.init(this.getApplicationContext());
		// Screen size goes into global Constants for other screens to read; the grid column count
		// is fixed at 4 here.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Constants.SCREEWIDTH = metric.widthPixels;
		Constants.SCREENHEIGTH = metric.heightPixels;
		Constants.GRID_COUNT = 4;

		// Tabs are indexed by position; onTabClick and showAlbumMenu index this list, with index 2
		// being the album tab.
		tabs = TabBuilder.build();
		tab_indicator.initializeData(tabs);
		tab_indicator.setCurrentTab(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The watcher is registered only between onStart and onStop, so badges and kick-off
		// prompts from IM events happen only in that window.
		IMManager.getInstance().addWatcher(watcher);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IMManager.getInstance().delWatcher(watcher);
	}

	@Override
	protected void setUpView() {
		mNewBieGuideLayout = (LinearLayout) findViewById(R.id.mNewBieGuideLayout);
		mNewBieGuideImg = (ImageView) findViewById(R.id.mNewBieGuideImg);
		mNewBieGuideImg.setImageResource(R.drawable.newbieguid01);

		tab_indicator = (TabIndicator) findViewById(R.id.tab_indicator);
		tab_indicator.setOnTabClickListener(this);

		fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);
		// Touches outside the open menu do not close it; it closes through the button, back press
		// or a button click.
		fab_menu.setClosedOnTouchOutside(false);
		fab_menu.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fab_menu.toggle(true);
				// Tapping the menu button while the guide is visible hides it and clears the
				// first-time flag for the current tab; tab 3 has no flag to clear.
				if (mNewBieGuideImg.getVisibility() == View.VISIBLE) {
					mNewBieGuideLayout.setVisibility(View.GONE);
					switch (curFragmentIndex) {
					case 0:
						PrefInfoUtil.setIsFirstChat(HomeActivity.this, false);
						break;
					case 1:
						PrefInfoUtil.setIsFirstContacts(HomeActivity.this,
								false);
						break;
					case 2:
						PrefInfoUtil.setIsFirstAlbum(HomeActivity.this, false);
						break;
					}
				}
			}
		});
		/*******************************************************************************
		 * 新手指导遮罩拦截触摸事件
		 ******************************************************************************/
		mNewBieGuideLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each action reaches the current fragment through a cast, so an action id must only
		// appear in a menu shown while a fragment of the matching type is current.
		switch (item.getItemId()) {
		case R.id.action_cancel:
			changeAlbumMode(false);
			break;
		case R.id.action_friend_query:
			((FriendFragment) mCurrentFragment).onSearchBarClick();
			break;
		case R.id.action_select:
			changeAlbumMode(true);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Entering edit mode hides the tab bar and floating button without animation and switches to
	 * the cancel menu; leaving restores both and the select menu.
	 */
	private void changeAlbumMode(boolean edit) {
		if (edit) {
			isAlbumEditMode = true;
			tab_indicator.setVisibility(View.GONE);
			setUpMenu(R.menu.menu_cancel);
			((AlbumFragment) mCurrentFragment).onModeChanged(true);
			fab_menu.hideMenuButton(false);
		} else {
			isAlbumEditMode = false;
			tab_indicator.setVisibility(View.VISIBLE);
			setUpMenu(R.menu.menu_select);
			((AlbumFragment) mCurrentFragment).onModeChanged(false);
			fab_menu.showMenuButton(false);
		}
	}

	private int curFragmentIndex;

	@Override
	public void onTabClick(int index) {
		// Stored first because the guide switch below, the menu-button listener and the IM watcher
		// all read it.
		curFragmentIndex = index;

		if (index == 0) {
			// Opening the first tab resets its badge to 0.
			tab_indicator.onBadgeChanged(index, 0);
		}

		Tab tab = tabs.get(index);
		// The album tab's menu is not set here; showAlbumMenu sets or clears it instead.
		if (index != 2) {
			setUpMenu(tab.getMenuResId());
		}
		setUpCurrentToolbar(tab);
		setUpFloatingActionMenu(tab.getFabs());
		setUpCurrentFragment(tab);

		// Tabs 0 to 2 show their own guide image only while their first-time flag is set; tab 3
		// always hides the overlay.
		boolean isShow = PrefInfoUtil.getIsFirstChat(HomeActivity.this);
		switch (curFragmentIndex) {
		case 0:
			if (isShow) {
				mNewBieGuideLayout.setVisibility(View.VISIBLE);
				mNewBieGuideImg.setImageResource(R.drawable.newbieguid01);
			}
			break;
		case 1:
			if (PrefInfoUtil.getIsFirstContacts(HomeActivity.this)) {
				mNewBieGuideLayout.setVisibility(View.VISIBLE);
				mNewBieGuideImg.setImageResource(R.drawable.newbieguide02);
			}
			break;
		case 2:
			if (PrefInfoUtil.getIsFirstAlbum(HomeActivity.this)) {
				mNewBieGuideLayout.setVisibility(View.VISIBLE);
				mNewBieGuideImg.setImageResource(R.drawable.newbieguide03);
			}
			break;
		case 3:
			mNewBieGuideLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open floating menu, then leaves album edit mode, and only then runs
		// the double-press exit check.
		if (fab_menu.isOpened()) {
			fab_menu.close(true);
		} else if (isAlbumEditMode) {
			changeAlbumMode(false);
		} else {
			// Example: a press at time t stores t and shows the hint; a press at t+1000 ms is
			// under 1500, so the activity backs out and status becomes 0; a press at t+2000 would
			// instead show the hint again and store the new time.
			if (System.currentTimeMillis() - lastExitTimeStamp < 1500L) {
				super.onBackPressed();

				AppStatusTracker.getInstance().setAppStatus(0);
			} else {
				lastExitTimeStamp = System.currentTimeMillis();
				showToast(getResources().getString(R.string.mExitAppTips));
			}
		}
	}

	private void setUpCurrentToolbar(Tab tab) {
		toolbar_title.setText(tab.getInfoResId());
	}

	private void setUpCurrentFragment(Tab tab) {
		try {
			// The fragment class must have a public no-argument constructor; on any reflection
			// failure the stack trace is printed and mCurrentFragment keeps its previous instance.
			Constructor<? extends BaseFragment> con = tab.getFragment()
					.getConstructor();
			mCurrentFragment = con.newInstance();
			// commitAllowingStateLoss lets the replacement go through even after the activity's
			// state has been saved.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mHomeFrame, mCurrentFragment)
					.commitAllowingStateLoss();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void setUpFloatingActionMenu(ArrayList<Fab> fabs) {
		// Each Fab becomes a button carrying the Fab's id, so onClick can dispatch on that id; a
		// tab without valid fabs only hides the menu button.
		if (StringUtils.isValidate(fabs)) {
			fab_menu.removeAllMenuButtons();
			for (Fab fab : fabs) {
				// A ContextThemeWrapper applies MenuButtonsStyle to each generated button.
				ContextThemeWrapper context = new ContextThemeWrapper(this,
						R.style.MenuButtonsStyle);
				FloatingActionButton floatingFab = new FloatingActionButton(
						context);
				floatingFab.setId(fab.getId());
				floatingFab.setLabelText(getString(fab.getLabel()));
				floatingFab.setImageResource(fab.getResId());
				floatingFab.setOnClickListener(this);
				fab_menu.addMenuButton(floatingFab);
			}
			fab_menu.showMenuButton(true);
		} else {
			fab_menu.hideMenuButton(true);
		}
	}

	private IMWatcher watcher = new IMWatcher() {
		@Override
		protected void onMessageReceived(Message message) {
			super.onMessageReceived(message);

			MessageContent content = message.getContent();
			// Only these two content types badge the first tab, and only while another tab is
			// showing; the badge value passed is 1.
			if (content instanceof AtsMessage || content instanceof WebMessage) {
				if (curFragmentIndex != 0) {
					tab_indicator.onBadgeChanged(0, 1);
				}
			}
		}

		@Override
		protected void onConnectionChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
			if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
				HomeActivity.this.kickOff();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The menu is closed without animation before any target screen starts.
		fab_menu.close(false);

		switch (v.getId()) {
		case R.id.fab_album: {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, LocalAblumActivity.class);
			Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// The album screen is told to open the "Camera" catalog.
			intent.putExtra("key_photo_data_catalog", "Camera");
			startActivity(intent);
		}
			break;
		case R.id.fab_camera:
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, CameraActivity.class);
			startActivity(intent);
			break;
		case R.id.fab_chat:
			tab_indicator.setCurrentTab(1);
			break;
		case R.id.fab_contact:
			startActivity(new Intent(HomeActivity.this,
					PhoneContactListActivity.class));
			break;
		case R.id.fab_find:
			startActivity(new Intent(HomeActivity.this,
					FindUserListActivity.class));
			break;
		case R.id.fab_group: {
			// Starts a contact chooser in action mode 1 with at most 10 picks and the current
			// user's id already selected.
			ArrayList<String> groupUserIds = new ArrayList<String>();
			Intent mIntent = new Intent(HomeActivity.this,
					ChooseContactActivity.class);
			mIntent.putExtra("key_choose_contact_action", 1);
			mIntent.putExtra("key_choose_contact_max_count", 10);
			groupUserIds.add(MyPubCache.getInstance().getUserId());
			mIntent.putStringArrayListExtra("key_choose_contact_selected_user_ids", groupUserIds);
			startActivity(mIntent);
		}
			break;
		case R.id.fab_group_chat:
			startActivity(new Intent(HomeActivity.this, GroupListActivity.class));
			break;
		}
	}

	@Override
	public void showAlbumMenu(boolean show) {
		// Showing uses the album tab's menu; hiding passes -1 to setUpMenu, ends edit mode and
		// brings back the tab bar and floating button.
		if (show) {
			Tab tab = this.tabs.get(2);
			setUpMenu(tab.getMenuResId());
		} else {
			setUpMenu(-1);
			isAlbumEditMode = false;
			tab_indicator.setVisibility(View.VISIBLE);
			fab_menu.showMenuButton(false);
		}
	}

	@Override
	public void onListScrolled(int dy) {
		// Scrolling with negative dy shows the floating button; zero or positive dy hides it.
		if (dy < 0) {
			fab_menu.showMenuButton(true);
		} else {
			fab_menu.hideMenuButton(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reloads conversations from the database and is only meaningful while
		// mCurrentFragment is a ConversationFragment.
		if (requestCode == 1) {
			ConversationFragment fragment = (ConversationFragment) mCurrentFragment;
			if (fragment != null) {
				fragment.fetchDataFromDB();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
