/*
 * Shows the engine's device tree as a two-level expandable list: the children of the current node
 * are groups, and their own children are the rows under each group. refreshList rebuilds both
 * lists, binds them to the adapter, fills in online state and then posts MSG_REFRESH_LIST so the
 * UI handler redraws. A pull-to-refresh starts a 15-second countdown and asks the engine for the
 * device list on a background task; the engine's answers arrive in mSubHandler, which chains
 * get-list, transfer info and sort, and then rebuilds from the root. mParentIdList works as a back
 * stack of node ids for moving down into folders and DVS nodes and back up. Releasing the tree
 * sets off a disconnect, then an uninit, then a pool shutdown.
 */
package com.syrovan.client;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.syrovan.api.HMDefines;
import com.syrovan.bind.BindActivity;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMInput;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMPool;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.fragment.MenuLeftFragment;
import com.syrovan.push.TokenManager;
import com.syrovan.setting.ShareDialog;
import com.syrovan.trafficstat.MyApplication;
import com.igexin.sdk.PushManager;
import com.lxh.slidingmenu.lib.SlidingMenu;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mSubHandler and mUIHandler are assigned in onMessageHandled but come from the superclass.
 */
public class ListActivity extends HMBaseActivity{
	
	/**
	 * 节点item信息
	 */
	public static class ItemInfo
	{
		//Item ID
		public int   id;
		//Item 类型
		public int   type;
		//名称
		public String name;
		//序列号
		public String sn;
		//在线状态图标ID
		public int  imageId;
		//是否在线
		public boolean isOnline;
		//子节点总数
		public int childrenCount;
		//在线子节点个数
		public int childrenOnlineCount;
		
		public ItemInfo()
		{
			id = 0;
			type = 0;
			name = "";
			sn = "";
			imageId = 0;
			isOnline = false;
			childrenCount = 0;
			childrenOnlineCount = 0;
		}
	}
	
	private ImageButton mibChangeList = null; //切换列表按钮
	private ImageButton mibAddDevice = null;   //添加设备
	private HMInput metKeyValue = null;     //键值输入框
	private ImageButton mibFind = null; //查找按钮
	private PullToRefreshExpandableListView mExpListView = null; //显示列表
	private DeviceListAdapter mExpandAdapter = null;        //列表显示适配器
	private HMTitle mTitle = null;  //title		
	private HMAlertDialog mAlertDialog = null;  //对话框
	private SlidingMenu mFragmentMenu = null;   //侧滑菜单
	
	/**
	 * Stays 0 when the engine has no tree, and then no list is ever built.
	 */
	private int mRootId = 0;   //根节点ID
	private int mParentId = 0; //当前显示的节点ID
	/**
	 * Back stack: moving down into a child pushes the node being shown, and the back key pops it
	 * and shows that node again.
	 */
	private final List<Integer> mParentIdList = new ArrayList<Integer>();  //父节点列表
	
	private final List<ItemInfo> mGroupList = new ArrayList<ItemInfo>();   //组列表
	/**
	 * Index i holds the rows of group i in mGroupList, so the two lists must always be rebuilt
	 * together.
	 */
	private final List<List<ItemInfo>> mChildList = new ArrayList<List<ItemInfo>>();  //子列表，和父列表相对应
	
	/**
	 * Passed to PlayActivity as the "video_stream" extra.
	 */
	private int  mVideoStream = 1;    //视频码流

	/**
	 * The timer and task are nulled by releaseTimer, and startRefreshTimeout creates them again.
	 */
	private Timer   mTimer = new Timer ();   		 //刷新列表计时器 
	private TimerTask mTimerTask = null;             //刷新列表计时任务 
	/**
	 * Counted down once a second by the timer thread; reaching 0 posts MSG_TIME_OUT.
	 */
	private int mTime = 15;  //刷新剩余秒数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);

		try {
			// The flag is looked up by reflection, so if the field does not exist the exception is
			// only printed and the window keeps its default flags.
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		//获取控件实例化
		mTitle = (HMTitle)findViewById(R.id.rl_list_title);
		mibChangeList = (ImageButton)findViewById(R.id.changelist);
		mibAddDevice = (ImageButton)findViewById(R.id.adddevice);
		metKeyValue = (HMInput)findViewById(R.id.keyvalue);
		mibFind = (ImageButton)findViewById(R.id.find);
		mExpListView =(PullToRefreshExpandableListView)findViewById(R.id.list);
		
		metKeyValue.setLayoutAdaption(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		//判断用户是否为非主用户
		boolean shareUser = HMEngine.getEngine().getData().mIsShareUser;   
		// Share users cannot add devices, and onDestroy also ends the process for them.
		if (shareUser) 
			mibAddDevice.setEnabled(false);
		
		//刷新监听
		mExpListView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// The "last updated" label shows the time of this pull, abbreviated date and time.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.pull_to_refresh_last_update_time) + label);
				// The countdown is armed before the request so that a request with no answer still
				// ends the spinner through MSG_TIME_OUT.
				startRefreshTimeout();
				new RefreshTask().execute();
			}
			
			//开启刷新计时 15s
			private void startRefreshTimeout() {
				// mTimer is null after releaseTimer has cancelled it, and a cancelled Timer cannot
				// schedule again.
				if(mTimer == null){
					mTimer = new Timer();
				}
				if(mTimerTask == null){
					mTimerTask = new TimerTask() {  							//定义计时任务    
						public void run() {  
							// Runs on the Timer thread, so the timeout is handed to mUIHandler
							// instead of touching views here.
							mTime--;
							// Fires only on the tick that reaches exactly 0; with mTime at 15,
							// that is the fifteenth tick, about 15 s after the pull.
							if(mTime == 0){
								mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_TIME_OUT);  //刷新超时
							}
						}  
					}; 
				}  
				//计时器，每1000ms执行一次，定时15s
				mTimer.schedule(mTimerTask,1000,1000);
				// Reset after scheduling is still in time, because the first tick waits 1000 ms.
				mTime = 15;
			}
		});
		
		//刷新到最后一项 
		mExpListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Toast.makeText(ListActivity.this, R.string.pull_to_refresh_no_more_data, Toast.LENGTH_SHORT).show();
			}
		});
		
		
		//查找按钮监听
		mibFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyWorld = metKeyValue.getText().toString();	
				// The engine answers with MSG_FILTER_TREE, which rebuilds from the root. The back
				// stack is cleared to match, because the view returns to the root.
				HMEngine.getEngine().hm_filterTree(keyWorld);			
				mParentIdList.clear();
			}
		});
		
		//添加设备监听
		mibAddDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ListActivity.this,BindActivity.class);
				startActivity(intent);
			}
		});
		
		//实例化左侧Menu菜单
		initFragmentMenu();
		
		//创建对话框
		mAlertDialog = new HMAlertDialog(this); 

		//注册推送消息
		mTitle.regPushMsgReceiver();   

		//获取根节点ID
		mRootId = HMEngine.getEngine().hm_getRoot();    
		// With no root, the list stays empty and the network status is not checked.
		if (mRootId == 0)
		{
			Log.e("see1000", "No tree data found, exit.");
		}
		else
		{
			refreshList(mRootId);
			
			//检查网络状态
			HMTool.checkNetworkStatus(this);
			// Read after checkNetworkStatus so it reflects the status just checked.
			mVideoStream = HMEngine.getEngine().getData().mNetworkStatus;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//收到刷新设备列表请求时重新获取设备列表
		Boolean refreshDeviceList = intent.getBooleanExtra("refresh_device_list", false);
		if(refreshDeviceList)
			HMEngine.getEngine().hm_getDeviceList();
	}

	//监听键盘按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			// Back first closes an open side menu, then goes up one level, and only at the top
			// asks about exiting. It returns true only when a level was popped.
			if (mFragmentMenu.isMenuShowing()) {
				mFragmentMenu.toggle();
			} else {
				if (mParentIdList.size() > 0) {
					int listLen = mParentIdList.size();
			
					// Example: root 10 is shown, then folder 20 is opened (push 10), then DVS 30
					// (push 20). Back pops 20 and shows node 20, and a second back shows 10.
					int parentId = mParentIdList.get(listLen - 1);
					mParentIdList.remove(listLen - 1);
					
					refreshList(parentId);
					return true;
				} else {
					showExitDialog();
				}
			}
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the options menu is prepared, the side menu is toggled.
		mFragmentMenu.toggle();
		return super.onPrepareOptionsMenu(menu);
	}
	
	protected void onStart() {
		super.onStart();
		//Title栏重置推送计数
		mTitle.resetPushMsgCount();
	}

	protected void onDestroy() {

		super.onDestroy();
		// The countdown is stopped first so no timer tick posts to a destroyed screen.
		releaseTimer();
		//置APP 未运行状态
		HMEngine.getEngine().getData().mIsAppRunning = false; 	
		
		Log.d("ListActivity", "onDestroy");
		//反注册消息推送
		mTitle.unregPushMsgReceiver();    //解注册推送接收器　
		//取消对话框
		mAlertDialog.dismissAlertDialog();

		//根据 isAppExit 判断是否结束进程
		SharedPreferences user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		// A missing key reads as true. logOut commits true before it finishes the activity, so a
		// logout does not end the process unless the user is a share user.
		boolean isAppExit = user_info.getBoolean("isAppExit", true);

		//判断用户是否为非主用户
		boolean shareUser = HMEngine.getEngine().getData().mIsShareUser;   
		if (!isAppExit) 
		{
			Log.d("ListActivity", "kill process!");
			System.exit(0);
		}
		
		if (shareUser) 
		{
			Log.d("ListActivity shareUser:", "kill process!");
			System.exit(0);
		}
	}
	
	@Override
	public void onMessageHandled() {
		/**
		 * 消息处理方
		 */
		mSubHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				
					case HMMsgDefines.MSG_SORT_TREE:
						// A finished sort always rebuilds from the root, whatever node was being
						// shown.
						refreshList(mRootId);
						mExpListView.onRefreshComplete();
						releaseTimer();
						
						break;
						
					case HMMsgDefines.MSG_FILTER_TREE:
						refreshList(mRootId);
						break;
						
					case HMMsgDefines.MSG_GET_TRANSFER_INFO_FAIL:
						// When the transfer info fails, the tree is still sorted, and the spinner
						// and timer end now. When MSG_SORT_TREE follows, it rebuilds the list, and
						// its releaseTimer call finds both fields null and does nothing.
						HMEngine.getEngine().hm_sortTree();
						mExpListView.onRefreshComplete();
						releaseTimer();
						break;
					case HMMsgDefines.MSG_RELEASE_TREE:
						// Disconnect follows whether the release succeeded or failed, and uninit
						// likewise follows either disconnect result.
						HMEngine.getEngine().hm_disconnectServer();
						break;
					//定时返回刷新 default
					case HMMsgDefines.MSG_GET_DEVICE_LIST_FAIL:
						mExpListView.onRefreshComplete();
						releaseTimer();
						break;
					case HMMsgDefines.MSG_SORT_TREE_FAIL:
						mExpListView.onRefreshComplete();
						releaseTimer();
						break;
						
					case HMMsgDefines.MSG_RELEASE_TREE_FAIL:
						HMEngine.getEngine().hm_disconnectServer();
						break;
						
					case HMMsgDefines.MSG_DISCONNECT_SERVER:
						HMEngine.getEngine().hm_uninit();
						break;
					case HMMsgDefines.MSG_DISCONNECT_SERVER_FAIL:
						HMEngine.getEngine().hm_uninit();
						break;
					case HMMsgDefines.MSG_GET_DEVICE_LIST:
						// A nonzero useTransferService means the transfer server info must be
						// fetched before sorting.
						boolean isUse     = HMEngine.getEngine().getData().mUserInfo.useTransferService != 0;
						//使用中转服务时获取中转服务器信息，否则直接排序该树
						if(isUse)    
							HMEngine.getEngine().hm_getTransferInfo();
						else
							HMEngine.getEngine().hm_sortTree();
						break;	
					case HMMsgDefines.MSG_GET_TRANSFER_INFO:
						HMEngine.getEngine().hm_sortTree();
						break;
					case HMMsgDefines.MSG_UNINIT:
						HMPool.getPool().shutdown();
						break;
				}
			}
		};
		
		
		mUIHandler =new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
					case HMMsgDefines.MSG_REFRESH_LIST:
						Log.d("see1000", "Refresh device list complete.");
						// Redraws with the data that refreshList placed in the adapter's lists.
						mExpandAdapter.notifyDataSetChanged();
						break;
					case HMMsgDefines.MSG_TIME_OUT:
						Log.d("see1000", "Refresh Time out.");
						// Ends the pull spinner and stops the countdown so the toast shows only
						// once.
						mExpListView.onRefreshComplete();
						Toast.makeText(ListActivity.this, R.string.pull_to_refresh_time_out, Toast.LENGTH_SHORT).show();
						releaseTimer();
						break;
				}
			}
		};
	}
	
	/**
	 * 根据ID刷新列表
	 * @param id  节点ID
	 */
	private void refreshList (int id)
	{
		//清空父节点和子节点列表
		mGroupList.clear();
		// Both lists are cleared before rebuilding because the adapter is given these same list
		// objects.
		mChildList.clear();
				
		// Remembered so that moving down from a child row can push it onto mParentIdList.
		mParentId = id;				
		
		//获取组列表和子列表
		getGroupList(id);
		showList(mGroupList, mChildList);	//显示列表			
		// Runs after showList; the adapter is told to redraw through a posted MSG_REFRESH_LIST.
		setListOnline();	
	}
	
	/**
	 * 获取组列表和子列表
	 * @param deviceId
	 */
	private void getGroupList (int deviceId)
	{
		int  i;
		int  id;
		int  childrenCount;
		
		// Reads only two levels: for id 10 with children 20 and 21, groups are 20 and 21, and each
		// group's rows are its own children. Deeper nodes are reached by moving down.
		childrenCount = HMEngine.getEngine().hm_getChildrenCount(deviceId);
		
		for (i = 0; i < childrenCount; i++)
		{
			id = HMEngine.getEngine().hm_getChildAt(deviceId, i);
			
			ItemInfo item = getItemInfo(id); 
			List<ItemInfo> childrenList = getChildList(id);
			
			mChildList.add(childrenList);
			mGroupList.add(item);
		}
	}
	
	/**
	 * 获取子列表
	 * @param deviceId
	 */
	private List<ItemInfo> getChildList (int deviceId)
	{
		int i;
		int childrenCount;
		int id;
		
		List<ItemInfo> list = new ArrayList<ItemInfo>();
		
		// A node with no children gives an empty list, so every group still gets a row list at the
		// same index.
		childrenCount = HMEngine.getEngine().hm_getChildrenCount(deviceId);
		
		for (i = 0; i < childrenCount; i++)
		{
			id = HMEngine.getEngine().hm_getChildAt(deviceId, i);
			
			ItemInfo item = getItemInfo(id);
			
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * 根据ID获取节点信息
	 * @param deviceId
	 */
	private ItemInfo getItemInfo (int deviceId)
	{
		ItemInfo   item;
		
		item = new ItemInfo();
		item.id = deviceId;
		item.type = HMEngine.getEngine().hm_getNodeType(item.id);
		item.name = HMEngine.getEngine().hm_getNodeName(item.id);		
	
		// Each known type starts offline with zero counts and an offline icon; only types 1 and 2
		// get a serial number. Any other type keeps the constructor defaults, including imageId 0.
		switch(item.type)
		{
			case 1:   //网络摄像头
				item.sn = HMEngine.getEngine().hm_getDeviceSn(item.id);
				item.isOnline = false;
				item.childrenCount = 0;
				item.childrenOnlineCount = 0;
				item.imageId = R.drawable.list_camera_offline;
				break;
			case 2:     //DVS
				item.sn = HMEngine.getEngine().hm_getDeviceSn(item.id);
				item.childrenCount = 0;
				item.childrenOnlineCount = 0;
				item.isOnline = false;				
				item.imageId = R.drawable.list_camera_dvs_offline;
				break;
			case 3:   //文件夹
				item.sn = "";
				item.childrenCount = 0;
				item.childrenOnlineCount = 0;
				item.isOnline = false;
				item.imageId = R.drawable.list_camera_folder_offline;
				break;
			case 4:  //通道
				item.sn = "";
				item.isOnline = false;
				item.childrenCount = 0;
				item.childrenOnlineCount = 0;
				item.imageId = R.drawable.list_camera_offline;
				break;
		}		
		
		return item;
	}
	
	/**
	 * 显示列表
	 * @param groupList
	 * @param childList
	 */
	private void showList (List<ItemInfo> groupList, List<List<ItemInfo>> childList)
	{
		if (mExpandAdapter == null) 
		{
			// Created once and reused; later calls only swap its data source.
			mExpandAdapter = new DeviceListAdapter(this);
		}
		
		mExpandAdapter.setDataSource(groupList, childList);
		
		ExpandableListView expandListView = mExpListView.getRefreshableView();	
		//设置listView分割线相关属性
		expandListView.setGroupIndicator(null);	
		expandListView.setDivider(null);
		expandListView.setChildIndicator(null);
		expandListView.setChildDivider(null);
		// The adapter and both click listeners are set again on every rebuild.
		expandListView.setAdapter(mExpandAdapter);
		//组列表展开监听
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
					if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
						mVideoStream = 1;
					else 
						mVideoStream = 1;
				}

				// The position is looked up in the current mGroupList, which is valid because the
				// adapter shows these same lists.
				ItemInfo item = mGroupList.get(groupPosition);

				switch (item.type) {
				case 1:
					if (item.isOnline) {

						// A camera plays channel 0 of itself.
						gotoPlayActivity(item.id, 0, mVideoStream);
					}

					break;

				case 4:
					int parentId = HMEngine.getEngine().hm_getParentId(item.id);
					HMDefines.ChannelInfo channelInfo = HMEngine.getEngine().hm_getChannelInfo(item.id);

					if (item.isOnline) {
						// A channel plays its parent device at the channel's index.
						gotoPlayActivity(parentId, channelInfo.index, mVideoStream);
					}
					break;
				}
				// Returning false leaves expand and collapse to the list, so DVS and folder groups
				// simply open.
				return false;
			}
		});
		//扩展列表子项展开监听
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ItemInfo item = mChildList.get(groupPosition).get(childPosition);

				switch (item.type) {
				case 1:
					if (item.isOnline) {

						gotoPlayActivity(item.id, 0, mVideoStream);
					}

					break;

				case 2:
				case 3:
					// childrenCount is set by refreshItem from the engine's total count, so a DVS
					// or folder with no nodes does not open a new level.
					if (item.childrenCount > 0) {
						mParentIdList.add(mParentId);
						// The current node is pushed before the rebuild, because refreshList
						// overwrites mParentId.
						refreshList(item.id);
					}
					break;

				case 4:
					int parentId = HMEngine.getEngine().hm_getParentId(item.id);
					HMDefines.ChannelInfo channelInfo = HMEngine.getEngine().hm_getChannelInfo(item.id);

					if (item.isOnline) {
						gotoPlayActivity(parentId, channelInfo.index, mVideoStream);
					}
					break;
				}
				return false;
			}
		});
	}

		
	//设置设备在线状态，刷新列表相关状态
	private void setListOnline()
	{
		for (int i = 0; i < mGroupList.size(); i++)
		{
			ItemInfo item = mGroupList.get(i);
			
			if (item != null)
			{
				refreshItem(item);
			}
			
			// Uses the same index i as the group, relying on the two lists lining up.
			for (int j = 0; j < mChildList.get(i).size(); j++)
			{
				ItemInfo childItem = mChildList.get(i).get(j);
				
				if (childItem != null)
					refreshItem(childItem);
			}
		}
		
		// The adapter is notified through the UI handler, not directly.
		mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_REFRESH_LIST);  //刷新设备列表
	}
	
	/**
	 * 刷新单个节点状态
	 * @param item
	 */
	private void refreshItem (ItemInfo item)
	{
		HMDefines.NodeCount nodeCount = new HMDefines.NodeCount();
		
		switch(item.type)
		{
			case 1:   //网络摄像头
				item.isOnline = HMEngine.getEngine().hm_isOnline(item.id);
				if (item.isOnline)
					item.imageId = R.drawable.list_camera_online;
				else
					item.imageId = R.drawable.list_camera_offline;
				break;
				
			case 2:   //DVS
				// nodeCount is an out-parameter that the engine fills with the online and total
				// counts.
				HMEngine.getEngine().hm_getOnlineCount(item.id, nodeCount);
				item.childrenOnlineCount = nodeCount.onlineCount;
				item.childrenCount = nodeCount.totalCount;
				item.isOnline = HMEngine.getEngine().hm_isOnline(item.id);
				if (item.isOnline)
					item.imageId = R.drawable.list_camera_dvs_online;
				else
					item.imageId = R.drawable.list_camera_dvs_offline;
				break;
				
			case 3:   //文件夹
				HMEngine.getEngine().hm_getOnlineCount(item.id, nodeCount);
				item.childrenOnlineCount = nodeCount.onlineCount;
				item.childrenCount = nodeCount.totalCount;
				// A folder counts as online when at least one node under it is online: 0 of 3
				// online gives the offline icon, 1 of 3 the online icon.
				if (item.childrenOnlineCount > 0)
				{
					item.isOnline = true;
					item.imageId = R.drawable.list_camera_folder_online;
				}
				else
				{
					item.isOnline = false;
					item.imageId = R.drawable.list_camera_folder_offline;
				}
				break;
				
			case 4:  //通道
				int parentId = HMEngine.getEngine().hm_getParentId(item.id);
				// A channel has no state of its own and takes its parent device's online state.
				item.isOnline = HMEngine.getEngine().hm_isOnline(parentId);
				if (item.isOnline)
					item.imageId = R.drawable.list_camera_online;
				else
					item.imageId = R.drawable.list_camera_offline;
				break;
		}	
	}
	
	//跳转到播放界面
	private void gotoPlayActivity(int nodeId, int channel, int videoStream)
	{
		//判断网络状态
		if (HMEngine.getEngine().getData().mNetworkStatus == HMMsgDefines.NETWORK_NOT_CONNECTED) {
			showNetworkErrorDialog();
		} else {
			int powerType = HMEngine.getEngine().hm_getDevicePower(nodeId);

			// Bit value 2 is the play right: powerType 5 gives 5 & 2 = 0, so play is refused,
			// while 6 gives 2 and passes.
			if ((powerType & 2) == 0) {//判断播放权限
				Toast.makeText(ListActivity.this, R.string.no_right_access, Toast.LENGTH_SHORT).show();
			} else if (HMEngine.getEngine().hm_getServerPrivacy(nodeId) == 1) {//判断是否启动隐私模式
				Toast.makeText(ListActivity.this, R.string.setting_privacy_on, Toast.LENGTH_SHORT).show();
			} else { //进入视频播放界面

				Intent intent = new Intent();
				intent.setClass(this, PlayActivity.class);		
				intent.putExtra("nodeId", nodeId);			
				intent.putExtra("channel", channel);
				intent.putExtra("video_stream", videoStream);
				startActivity(intent);
			}			
		}

	}
	
	//实例化Menu侧滑菜单
	private void initFragmentMenu() {
		// 实例化一个SlidingMenu对象
		mFragmentMenu = new SlidingMenu(this);
		mFragmentMenu.setTouchModeAbove(1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mFragmentMenu.setFadeDegree(0.35f);
		// The menu leaves half the screen width showing: on a 1080-pixel-wide display the offset
		// is 540.
		mFragmentMenu.setBehindOffset(dm.widthPixels*50/100);
		mFragmentMenu.attachToActivity(this, 1);
		// 设置菜单模式
		mFragmentMenu.setMode(0);
		// 为侧滑菜单设置布局
		mFragmentMenu.setMenu(R.layout.slidingmenu_menu);	
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.slidingmenu_menu, new MenuLeftFragment(mFragmentMenu)).commit();
	}
	
	//显示退出对话框
	public void showExitDialog() {
		// The prompt is the exit text followed by the application name.
		mAlertDialog.showAlertDialog(new StringBuilder().append(getText(R.string.if_exit_1).toString()).append(getText(R.string.app_name).toString()).toString(),
				getText(R.string.yes).toString(), getText(R.string.no).toString());
		mAlertDialog.setOnClickLeftHandler(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Releasing the tree starts the shutdown chain handled in mSubHandler.
				HMEngine.getEngine().hm_releaseTree();  //释放树
				releaseTimer();
				
				//关闭，退出当前Activity
				finish();
			}
		});
		mAlertDialog.setOnClickRightHandler(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mAlertDialog.dismissAlertDialog();
			}
		});
	}

	/**
	 * 显示退出登录对话框
	 */
	public void showLoginOutDialog(){
		mAlertDialog.showAlertDialog(getText(R.string.if_login_out).toString(),
				getText(R.string.yes).toString(), getText(R.string.no).toString());
		mAlertDialog.setOnClickLeftHandler(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logOut();
			}
		});

		mAlertDialog.setOnClickRightHandler(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismissAlertDialog();
			}
		});
	}
	
	/**
	 * 退出登录
	 */
	private void logOut(){
		// Marked not running before leaving, as onDestroy also does.
		HMEngine.getEngine().getData().mIsAppRunning = false; 
		//关闭推送
		PushManager.getInstance().turnOffPush(MyApplication.mContext);                  
		PushManager.getInstance().stopService(MyApplication.mContext);
		//清除token
		TokenManager.saveToken(false);
		//用户退出
		SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);			
		Editor editor = userInfo.edit();
		// Committed before finish so that onDestroy reads true and does not end the process for a
		// main user.
		editor.putBoolean("isAppExit", true);
		editor.commit();
		releaseTimer();
		//跳转到登录界面
		startActivity(new Intent().setClass(getApplicationContext(), LoginActivity.class));
		mAlertDialog.dismissAlertDialog();

		//清除通知栏
		NotificationManager nm = (NotificationManager)MyApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted.
		nm.cancelAll();
		//退出 ListActivity
		finish();
	}

	//显示网络设置对话框
	private void showNetworkErrorDialog(){
		mAlertDialog.showAlertDialog(getText(R.string.if_set_network).toString(),
				getText(R.string.set).toString(), getText(R.string.no).toString());
		mAlertDialog.setOnClickLeftHandler(new android.view.View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//跳转到网络设置
				Intent intent;
				// Before Honeycomb the wireless settings screen is opened by explicit component;
				// later versions use the airplane-mode settings action.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
					intent = new Intent();
					intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings"); 
				}else{
					intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				}
				startActivity(intent);	
				mAlertDialog.dismissAlertDialog();
			}
		});

		mAlertDialog.setOnClickRightHandler(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismissAlertDialog();
			}
		});
	}
	
	/**
	 * 显示分享对话框
	 */
	public void showShareDialog(){
		ShareDialog shareDialog = new ShareDialog(this); 
		shareDialog.show();
	}
	
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
        	super.onPostExecute(result);
        }
        
		@Override
		protected String[] doInBackground(Void... params) {
			// Runs the engine request off the UI thread; the outcome arrives as
			// MSG_GET_DEVICE_LIST or MSG_GET_DEVICE_LIST_FAIL in mSubHandler, so the return value
			// is not used.
			HMEngine.getEngine().hm_getDeviceList();
			return null;
		}
    }
	/**
	 * 停止刷新计时timer
	 */
	private void releaseTimer(){
		// A cancelled Timer and an already scheduled TimerTask cannot be reused. Both fields are
		// nulled so startRefreshTimeout rebuilds them next time.
		if(mTimer!= null){
			// Cancelling stops all later ticks, so no MSG_TIME_OUT is posted after a refresh has
			// ended.
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask !=null){
			mTimerTask =null;
		}
	}
	
}
