/*
 * Shows the engine's node tree two levels deep from the root as groups with child lists in an
 * ExpandableListView, and starts a playback file search for a chosen device or channel.
 * refreshList rebuilds the parallel group and child lists and binds them to a DeviceListAdapter.
 * It then starts a background thread that queries each node's online state and icon, after which
 * MSG_REFRESH_LIST redraws the list. Clicking an online device or channel opens a date picker
 * whose choice launches PlaybackFileList with the node id and date. Clicking a child that has
 * children re-roots the tree at that node.
 */
package com.syrovan.playback;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.syrovan.api.HMDefines;
import com.syrovan.client.DeviceListAdapter;
import com.syrovan.client.ListActivity.ItemInfo;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemotePlaybackCameraList extends HMBaseActivity {

	private ExpandableListView mExpListView = null;
	private DeviceListAdapter mAdapter = null;
	private HMTitle mTitle = null;
	private int mRootId = 0;
	private List<ItemInfo> mGroupList = new ArrayList<ItemInfo>();
	/**
	 * mChildList.get(i) holds the children of mGroupList.get(i); the two lists are cleared and
	 * filled together.
	 */
	private List<List<ItemInfo>> mChildList = new ArrayList<List<ItemInfo>>();
	private Calendar calendar = null;
	private HMAlertDialog mAlertDialog = null;
	private DatePickerDialog datePickerDialog = null;
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
			Toast.makeText(RemotePlaybackCameraList.this, calendar.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_playback_list);
		mTitle = (HMTitle) findViewById(R.id.rl_remote_list_title);
		mExpListView = (ExpandableListView) findViewById(R.id.remote_list);
		calendar = Calendar.getInstance();
		mAlertDialog = new HMAlertDialog(this);
		// The receiver registered here is unregistered in onDestroy, and onStart resets the
		// message count each time the screen becomes visible.
		mTitle.regPushMsgReceiver();
		mRootId = HMEngine.getEngine().hm_getRoot();
		// A root id of 0 means the engine has no tree, so the list stays empty.
		if(mRootId == 0){
			Log.e("see1000", "No tree data found, exit.");
		}else{
			refreshList(mRootId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the alert dialog from staying up after the screen is left.
		mAlertDialog.dismissAlertDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTitle.resetPushMsgCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTitle.unregPushMsgReceiver();
	}

	@Override
	public void onMessageHandled() {
		mSubHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_GET_DEVICE_LIST: // device list received
					// A nonzero useTransferService also requests transfer info before the tree is
					// rebuilt from the root.
					if (HMEngine.getEngine().getData().mUserInfo.useTransferService != 0) {
						HMEngine.getEngine().hm_getTransferInfo();
					}
					refreshList(mRootId);
					break;
				default:
					break;
				}
			}
		};

		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_REFRESH_LIST: // online state refresh finished
					Log.d("see1000", "Refresh device list complete.");
					// The background thread changed the items in place; this redraws the rows with
					// their new icons and counts.
					BaseAdapter adapter = (BaseAdapter) mExpListView.getAdapter();
					adapter.notifyDataSetChanged();
					break;
					
				default:
					break;
				}
			}
		};
	}

	private void refreshList(final int id) {
		// Order matters: the lists are filled before showList binds them, and online state is
		// queried last because every item starts offline.
		mGroupList.clear();
		mChildList.clear();
		getGroupList(id);
		showList(mGroupList, mChildList);
		setListOnline();
	}

	// 获取父类列表
	private void getGroupList(final int id) {
		// Only the children and grandchildren of id are read; deeper levels appear only after a
		// child click re-roots the tree.
		int total = HMEngine.getEngine().hm_getChildrenCount(id);
		for (int i = 0; i < total; i++) {
			final int tempNodeID = HMEngine.getEngine().hm_getChildAt(id, i);
			final ItemInfo item = getItemInfo(tempNodeID);
			// Adding the child list and the group at the same index keeps the two lists aligned
			// for the adapter and the click handlers.
			final List<ItemInfo> tempList = getChildList(tempNodeID);
			mChildList.add(tempList);
			mGroupList.add(item);
		}

	}

	private List<ItemInfo> getChildList(int id) {
		final List<ItemInfo> childList = new ArrayList<ItemInfo>();
		int total = HMEngine.getEngine().hm_getChildrenCount(id);

		for (int i = 0; i < total; i++) {
			final int tempNodeID = HMEngine.getEngine().hm_getChildAt(id, i);
			final ItemInfo itemInfo = getItemInfo(tempNodeID);
			childList.add(itemInfo);
		}

		return childList;
	}

	private ItemInfo getItemInfo(final int id) {
		ItemInfo item = new ItemInfo();
		item.id = id;
		item.type = HMEngine.getEngine().hm_getNodeType(item.id);
		item.name = HMEngine.getEngine().hm_getNodeName(item.id);

		// Each known type starts offline with zero counts and an offline icon, and refreshItem
		// sets real values later. Types 3 and 4 get an empty serial, and any other type keeps
		// ItemInfo's defaults.
		switch (item.type) {
		case 1: // 设备
			item.sn = HMEngine.getEngine().hm_getDeviceSn(item.id);
			item.isOnline = false;
			item.childrenCount = 0;
			item.childrenOnlineCount = 0;
			item.imageId = R.drawable.list_camera_offline;
			break;
		case 2: // DVS
			item.sn = HMEngine.getEngine().hm_getDeviceSn(item.id);
			item.childrenCount = 0;
			item.childrenOnlineCount = 0;
			item.isOnline = false;
			item.imageId = R.drawable.list_camera_dvs_offline;
			break;
		case 3: // 定制节点
			item.sn = "";
			item.childrenCount = 0;
			item.childrenOnlineCount = 0;
			item.isOnline = false;
			item.imageId = R.drawable.list_camera_folder_offline;
			break;
		case 4: // 通道
			item.sn = "";
			item.isOnline = false;
			item.childrenCount = 0;
			item.childrenOnlineCount = 0;
			item.imageId = R.drawable.list_camera_offline;
			break;

		default:
			break;
		}

		return item;
	}

	private void showList(final List<ItemInfo> groupList, final List<List<ItemInfo>> childList) {
		mExpListView.setGroupIndicator(null);
		mExpListView.setDivider(null);
		mExpListView.setChildIndicator(null);
		mExpListView.setChildDivider(null);
		// The adapter is made once and reused; later calls only replace its data source, while the
		// listeners are set again on each call.
		if (mAdapter == null) {
			mAdapter = new DeviceListAdapter(this);
		}
		mAdapter.setDataSource(groupList, childList);
		mExpListView.setAdapter(mAdapter);
		mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				final ItemInfo item = mGroupList.get(groupPosition);
				// Types 2 and 3 only expand or collapse. Type 1 resets the channel to 0. Type 4
				// stores its own channel index but passes its parent's id, so PlaybackFileList
				// logs in to the parent node. Offline items open no picker.
				switch (item.type) {
				case 3:
					break;

				case 2:
					break;

				case 1:
					HMEngine.getEngine().getData().getCurDevice().mCurChannelIndex = 0;
					if (item.isOnline) {
						chooseDate(item.id);
					}
					break;

				case 4:
					int parentNodeID = HMEngine.getEngine().hm_getParentId(item.id);
					HMEngine.getEngine().getData().getCurDevice().mCurChannelIndex = HMEngine.getEngine().hm_getChannelInfo(item.id).index;
					if (item.isOnline) {
						chooseDate(parentNodeID);
					}
					break;

				default:
					break;
				}
				// Returning false keeps the list's default expand and collapse behavior.
				return false;
			}

		});
		mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				final ItemInfo item = mChildList.get(groupPosition).get(childPosition);
				switch (item.type) {
				case 3:
					// childrenCount is set only by refreshItem, so this click does nothing until
					// the background refresh reaches the item. Once the count is nonzero, the tree
					// is rebuilt with this node as root, and type 2 below follows the same rule.
					if (item.childrenCount > 0) {
						refreshList(item.id);
					}
					break;

				case 2:
					if (item.childrenCount > 0) {
						refreshList(item.id);
					}
					break;

				case 1:
					HMEngine.getEngine().getData().getCurDevice().mCurChannelIndex = 0;
					if (item.isOnline) {
						chooseDate(item.id);
					}

					break;

				case 4:
					int parentNodeID = HMEngine.getEngine().hm_getParentId(item.id);
					HMEngine.getEngine().getData().getCurDevice().mCurChannelIndex = HMEngine.getEngine().hm_getChannelInfo(item.id).index;
					if (item.isOnline) {
						chooseDate(parentNodeID);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The picker opens at the date held by calendar, which is set when the screen is created and
	 * never moved here. The zero-based month goes unchanged into the intent.
	 */
	private void chooseDate(final int nodeID) {
		// created for each call so the listener uses the node just selected
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			final int nodeid = nodeID;

			public void onDateSet(DatePicker arg0, int year, int month, int dayOfMonth) {
				gotoListActivity(nodeid, year, month, dayOfMonth);
			}

		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
		
	}

	private void gotoListActivity(int nodeID, int year, int month, int dayOfMonth) {
		Intent intent = new Intent();
		intent.setClass(RemotePlaybackCameraList.this, PlaybackFileList.class);
		// These extra keys must match the ones PlaybackFileList.init reads.
		intent.putExtra("nodeId", nodeID);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", dayOfMonth);
		startActivity(intent);
	}


	private void setListOnline() {
		// The engine online queries run off the UI thread, on the lists as they are now: a refresh
		// on the UI thread fills new lists meanwhile.
		final List<ItemInfo> groups = new ArrayList<ItemInfo>(mGroupList);
		// Only the outer lists are copied. The ItemInfo objects and inner lists are shared with
		// the adapter, so refreshItem's changes show after the redraw.
		final List<List<ItemInfo>> children = new ArrayList<List<ItemInfo>>(mChildList);
		Thread refreshListThread = new Thread() {
			
			@Override
			public void run() {
				super.run();
				for (int i = 0; i < groups.size(); i++) {
					ItemInfo item = groups.get(i);
					if(item != null){
						refreshItem(item);
					}
					
					// children.get(i) exists for every group index because getGroupList adds to
					// both lists in step.
					for (int j = 0; j < children.get(i).size(); j++) {
						ItemInfo itemInfo = children.get(i).get(j);
						if(itemInfo != null){
							refreshItem(itemInfo);
						}
					}	
				}
				// Sent once after all items are done, so the adapter redraws a single time.
				mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_REFRESH_LIST);
			}
		};
		refreshListThread.setPriority(Thread.MAX_PRIORITY);
		refreshListThread.start();
	}

	// 刷新单个节点
	private void refreshItem(ItemInfo item) {
		// nodeCount is filled by hm_getOnlineCount, and only for types 2 and 3.
		HMDefines.NodeCount nodeCount = new HMDefines.NodeCount();
		switch (item.type) {
		case 1:
			item.isOnline = HMEngine.getEngine().hm_isOnline(item.id);
			if (item.isOnline) {
				item.imageId = R.drawable.list_camera_online;
			} else {
				item.imageId = R.drawable.list_camera_offline;
			}
			break;
		case 2:
			HMEngine.getEngine().hm_getOnlineCount(item.id, nodeCount);
			item.childrenOnlineCount = nodeCount.onlineCount;
			item.childrenCount = nodeCount.totalCount;

			item.isOnline = HMEngine.getEngine().hm_isOnline(item.id);
			if (item.isOnline) {
				item.imageId = R.drawable.list_camera_dvs_online;
			} else {
				item.imageId = R.drawable.list_camera_dvs_offline;
			}
			break;
		case 3:
			HMEngine.getEngine().hm_getOnlineCount(item.id, nodeCount);
			item.childrenOnlineCount = nodeCount.onlineCount;
			item.childrenCount = nodeCount.totalCount;

			// A folder counts as online when any child is online: onlineCount 0 of totalCount 5
			// gives the offline folder icon, and 1 of 5 gives the online one.
			if (item.childrenOnlineCount > 0) {
				item.isOnline = true;
				item.imageId = R.drawable.list_camera_folder_online;
			} else {
				item.isOnline = false;
				item.imageId = R.drawable.list_camera_folder_offline;
			}
			break;
		case 4:
			// A type 4 item has no online query of its own here; it takes its parent node's state.
			int nodeId = HMEngine.getEngine().hm_getParentId(item.id);
			boolean isOnline = HMEngine.getEngine().hm_isOnline(nodeId);
			item.isOnline = isOnline;
			if (item.isOnline) {
				item.imageId = R.drawable.list_camera_online;
			} else {
				item.imageId = R.drawable.list_camera_offline;
			}
			break;
		default:
			break;
		}
	}

}
