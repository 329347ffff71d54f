/*
 * Builds the left sliding-menu list and turns a tap on a row into an action. getMenuList picks the
 * items from engine data, MyAdapter binds each one into a row and stores it in a MyHolder tag, and
 * the click listener reads that item back to open an activity, show a dialog on the hosting
 * ListActivity or show a toast. The click listener first creates the shared intent field. The
 * playback choice dialog then reuses that intent, so its buttons depend on that order.
 */
package com.syrovan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovan.client.ListActivity;
import com.syrovan.client.MenuInfo;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.playback.PlaybackFileList;
import com.syrovan.playback.RemotePlaybackCameraList;
import com.syrovan.setting.AboutActivity;
import com.syrovan.setting.HistoryActivity;
import com.syrovan.setting.SettingActivity;
import com.syrovan.setting.TrafficStatActivity;
import com.lxh.slidingmenu.lib.SlidingMenu;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description:左侧滑Fragment
 */

@SuppressLint("ValidFragment")
public class MenuLeftFragment extends BaseFragment{
	private ListView mLeftMenuList;
	private MyAdapter adapter;
	private HMAlertDialog mSelectDialog = null;
	/**
	 * Sliding menu passed to the one-argument constructor; every item click toggles it, so it must
	 * be set before rows can be tapped.
	 */
	private SlidingMenu menu;
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Shared by the item click handler and the playback selection dialog: the handler assigns a
	 * fresh Intent before dispatching, and the dialog buttons later only set its target class, so
	 * showSelectDialog must run after that assignment.
	 */
	private Intent intent = null;
	
	public MenuLeftFragment(SlidingMenu menu) {
		this.menu = menu;
	}

	/** For the fragment manager, which makes the fragment anew when the list is recreated; the list then puts its own in. */
	public MenuLeftFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_menu_left, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews reads getView(), which only returns the inflated layout once onCreateView has
		// returned, so view setup waits until this callback.
		initViews();	
	}

	private void initViews() {
		View view = getView();
		adapter = new MyAdapter(context, getMenuList());
		mLeftMenuList = (ListView) view.findViewById(R.id.menu_list);
		mLeftMenuList.setAdapter(adapter);
		mLeftMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the sliding menu (closing it when picked from the open menu) before
				// acting on the item, whether the item opens an activity, a dialog or a toast.
				menu.toggle();
				intent = new Intent();
				// The item comes from the row's holder, not the adapter, because getItem returns
				// only the position; getView refreshes holder.menuInfo on every bind, so a
				// recycled row always carries the item it currently shows.
				MyHolder holder = (MyHolder) view.getTag();
				// 菜单项编号
				switch(holder.menuInfo.mMenuId){
				case HMMsgDefines.MENU_ID_SETTING:
					intent.setClass(context, SettingActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_MONITOR:
					intent.setClass(context, TrafficStatActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_MORE:
					intent.setClass(context, AboutActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_HISTORY:
					intent.setClass(context, HistoryActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_LOCAL_PIC:
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setType(IMAGE_TYPE);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_EXIT:
					((ListActivity)getActivity()).showExitDialog();
					break;
				case HMMsgDefines.MENU_ID_PLAYBACK:
						// The dialog's two buttons reuse the intent created for this click.
						showSelectDialog();
					break;
				case HMMsgDefines.MENU_ID_SHARE:
					((ListActivity)getActivity()).showShareDialog();					
					break;
				case HMMsgDefines.MENU_ID_LOGINOUT:
					((ListActivity)getActivity()).showLoginOutDialog();
					break;
				case HMMsgDefines.MENU_ID_LISTVIEW:
					intent.setClass(context, ListActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_PICVIEW:
					intent.setClass(context, ListActivity.class);
					startActivity(intent);
					break;
				case HMMsgDefines.MENU_ID_MAPVIEW:
					 Toast.makeText(getActivity(), "暂时不可用", Toast.LENGTH_SHORT).show();
					break;
				
				}
			}
			
		});
	}

	/**
	 * Builds the items in display order; some depend on engine data. Example: for
	 * HUAMAI_CLOUD_ALARM and a non-share user the list is monitor, history, playback, local
	 * pictures, setting, share, exit, log out, which is eight rows with no about entry.
	 */
	private List<MenuInfo> getMenuList() {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_MONITOR, getString(R.string.menu_monitor), R.drawable.menu_button_icon_monitor, false));
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_HISTORY, getString(R.string.menu_history), R.drawable.menu_button_icon_message, false));
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_PLAYBACK, getString(R.string.menu_playback), R.drawable.menu_icon_video_files, false));
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_LOCAL_PIC, getString(R.string.menu_local_pic), R.drawable.menu_button_icon_picture, false));
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_SETTING, getString(R.string.menu_setting), R.drawable.menu_button_icon_setting, false));
		if(HMEngine.getEngine().getData().mAppBusiness  != HMMsgDefines.HUAMAI_CLOUD_ALARM){
			list.add(new MenuInfo(HMMsgDefines.MENU_ID_MORE, getString(R.string.menu_about), R.drawable.menu_button_icon_snapshot, false));
		}
		if(HMEngine.getEngine().getData().mAppBusiness  == HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD 
			|| HMEngine.getEngine().getData().mAppBusiness  == HMMsgDefines.HUAMAI_CLOUD_ALARM){
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_SHARE, getString(R.string.setting_share), R.drawable.columns_icon_share, false));
		}
		list.add(new MenuInfo(HMMsgDefines.MENU_ID_EXIT, getString(R.string.menu_exit), R.drawable.menu_button_icon_user, false));
		// Share users get no log-out entry; everyone else gets it as the last row.
		boolean isShareUser = HMEngine.getEngine().getData().mIsShareUser;
		if(!isShareUser){
			list.add(new MenuInfo(HMMsgDefines.MENU_ID_LOGINOUT, getString(R.string.menu_loginout), R.drawable.menu_button_icon_user, false));
		}
		return list;
	}
	/**
	 * Adapter over a fixed list of MenuInfo; positions serve both as the item and as its id.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context context ;
		private List<MenuInfo> menuInfos;
		private LayoutInflater inflater;
		
		
		private MyAdapter(Context context , List<MenuInfo> menuInfos) {
			this.context = context;
			this.menuInfos = menuInfos;
			// A null list is treated as empty, so getCount returns 0 instead of throwing.
			if (this.menuInfos == null) {
				this.menuInfos  = new ArrayList<MenuInfo>();
			}
			this.inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return menuInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			// Only new rows are inflated and have their child views looked up into a MyHolder;
			// recycled rows reuse the holder kept in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.left_menu_item, null);
				holder = new MyHolder();
				holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.inner_background);
				holder.title = (TextView) convertView.findViewById(R.id.inner_title);
				holder.img = (ImageView) convertView.findViewById(R.id.inner_img);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			MenuInfo info = menuInfos.get(position);
			holder.title.setText(info.mTitle);
			holder.img.setImageResource(info.mImgId);
			holder.menuInfo = info;
			return convertView;
		}
		
	}
	
	/**
	 * Per-row cache of the child views plus the item currently bound, which the click handler
	 * reads back through the row tag.
	 */
	private  class MyHolder {
		private LinearLayout backgroundLayout;
		private TextView title;
		private ImageView img;
		private MenuInfo menuInfo;
	}
	/**
	 * Asks for local or remote recordings; each button sets the current device's mIsLocalPlayback
	 * flag before opening the matching list, and PlaybackDisplay later reads that flag to pick
	 * local or remote engine calls.
	 */
	private void showSelectDialog() {
		mSelectDialog = new HMAlertDialog(getActivity());
		mSelectDialog.showAlertDialog(getText(R.string.please_select).toString(), 
				getText(R.string.select_local_records).toString(), 
				getText(R.string.select_remote_records).toString());
		//选择的回调函数
		mSelectDialog.setOnClickLeftHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 本地录像
				HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback = true;
				intent.setClass(context, PlaybackFileList.class);
				startActivity(intent);
				mSelectDialog.dismissAlertDialog();
			}

		});
		mSelectDialog.setOnClickRightHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 远程录像
				HMEngine.getEngine().getData().getCurDevice().mIsLocalPlayback = false;
				intent.setClass(context, RemotePlaybackCameraList.class);
				startActivity(intent);
				mSelectDialog.dismissAlertDialog();
			}

		});
	}
}
