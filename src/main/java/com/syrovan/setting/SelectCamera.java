/*
 * Builds a checklist of every device the engine reports and preselects rows from the saved push
 * settings. On OK it saves the chosen serial numbers as a comma-separated string, along with
 * counts. Each row is a map in mAllCameraList, which the adapter, select-all box, row clicks and
 * OK handler all read or change. Search only asks the engine to filter its tree and redraws on
 * MSG_FILTER_TREE, and the row list itself is built once in getCameraList.
 */
package com.syrovan.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovan.custom.HMImageButton;
import com.syrovan.custom.HMInput;
import com.syrovan.custom.HMTitle;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCamera extends HMBaseActivity {

	private HMTitle mTitle = null; //头布局
	private ListView mlvCameraList = null;//监控列表
	private CameraAdapter mCameraAdapter = null;//适配器
	private CheckBox mCheckbox = null;//全选按钮
	private HMInput minputKeyValue = null;//输入框
	private ImageButton mibSearch = null;//查找按钮
	private HMImageButton mibOK = null;
	/**
	 * Each map holds the id, image, name, sn and is_checked keys. getCameraList sets is_checked on
	 * every map, so the toString calls on it do not see null.
	 */
	public List<Map<String, Object>> mAllCameraList = new ArrayList<Map<String, Object>>();//设备列表数据
	private final static String CAMERA_COLUMN_ID = "id";//id
	private final static String CAMERA_COLUMN_IMAGE = "image";//图片
	private final static String CAMERA_COLUMN_NAME  = "name";//名字
	private final static String CAMERA_COLUMN_IS_CHECKED = "is_checked";//是否选中
	private final static String CAMERA_COLUMN_SN = "sn";//序列号
	private String mSns = "";
	/**
	 * Loaded from "push_for_all" before getCameraList runs. When true, every device starts checked
	 * regardless of the saved serials.
	 */
	private boolean misForAll = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_camera_activity);
		
		// init controls
		mTitle = (HMTitle)findViewById(R.id.rl_list_title);
		mlvCameraList = (ListView)findViewById(R.id.lv_setting_camera_list);
		mCheckbox = (CheckBox)findViewById(R.id.cb_setting_select_all);
		minputKeyValue = (HMInput)findViewById(R.id.setting_list_keyvalue);
		mibSearch = (ImageButton)findViewById(R.id.setting_list_find);
		mibOK = (HMImageButton)findViewById(R.id.ib_setting_select_ok);
		minputKeyValue.setLayoutAdaption(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		//all checkbox
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Checking the box selects every row, and unchecking it clears every row, even
				// rows the user had set one by one.
				for(int i=0;i<mAllCameraList.size();i++) {
					//设置所有设备是否被选中
					mAllCameraList.get(i).put(CAMERA_COLUMN_IS_CHECKED, isChecked);
				}
				
				mCameraAdapter.notifyDataSetChanged();
				

			}
		});
		mibSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty or all-space keyword is ignored and sends nothing to the engine.
				String keyword = minputKeyValue.getText().trim();
				
				if(!keyword.equals("")) {
					//调用底层来过滤目录树
					HMEngine.getEngine().hm_filterTree(keyword);
				}

			}
		});
		
		mibOK.setOnClickHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = 0;
				//标记是否选中
				String isChecked = "";
				StringBuilder sf = new StringBuilder();
				// Collects each checked serial followed by a comma, for example "A1,B2,".
				for(int i=0;i<mAllCameraList.size();i++) {
					isChecked = mAllCameraList.get(i).get(CAMERA_COLUMN_IS_CHECKED).toString();
					if(Boolean.parseBoolean(isChecked)) {
						//添加序列号
						sf.append(mAllCameraList.get(i).get(CAMERA_COLUMN_SN).toString()+",");
						count++;
					}
				}
				
				// With nothing checked, nothing is saved and no result is set, so the caller gets
				// RESULT_CANCELED and the earlier settings remain.
				if(count != 0) {
					SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
					mSns = sf.toString().trim();
					// Drops the trailing comma, so "A1,B2," becomes "A1,B2".
					mSns = mSns.substring(0, mSns.length()-1);
					editor.putInt("push_device_count", count);
					editor.putInt("push_device_all_count", mAllCameraList.size());
					editor.putString("push_device_detail", mSns);
					// push_for_all is true only when every row is checked, for example 3 of 3.
					// With 2 of 3 it is false, and the serial list decides the preselection next
					// time.
					editor.putBoolean("push_for_all", (count == mAllCameraList.size())?true:false);
					editor.commit();
					
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
				SelectCamera.this.finish();
			}
		
		});
		
		//获取之前保存的设备数据
		SharedPreferences set = getSharedPreferences("user_info", MODE_PRIVATE);
		// Both push_for_all and push_device_detail must be read before getCameraList, which uses
		// them to set is_checked.
		misForAll = set.getBoolean("push_for_all", true);
		mSns = set.getString("push_device_detail", "");
		
		//获取所有设备的数据
		getCameraList();
		
		//显示设备
		showCameraList();
        mTitle.regPushMsgReceiver();
	}

	@Override
	public void onMessageHandled() {
		mSubHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case HMMsgDefines.MSG_FILTER_TREE:
					// Only redraws the current rows, because mAllCameraList is not rebuilt from
					// the filtered tree.
					mCameraAdapter.notifyDataSetChanged();
					break;
				default: break;	
				}
			}
		};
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
	private void showCameraList() {
		
		if(mCameraAdapter == null) {
			mCameraAdapter = new CameraAdapter(this);
		}
		
		mlvCameraList.setAdapter(mCameraAdapter);
		// With item focus off, a row tap reaches the item click listener instead of the row's
		// checkbox.
		mlvCameraList.setItemsCanFocus(false);
		mlvCameraList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		mlvCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the checkbox held in the row's ViewHolder tag and writes the new state
				// into the map, so recycled rows redraw with the right state.
				CheckBox checkBoxBind = ((CameraAdapter.ViewHolder)view.getTag()).cBox;
				checkBoxBind.toggle();
				
				//保存数据
				mAllCameraList.get(position).put(CAMERA_COLUMN_IS_CHECKED, checkBoxBind.isChecked());
			}
		});
	}
	private void getCameraList() {
		
		// Walks the engine's device indexes, turning each into an id, then reads its serial, name
		// and node type. Type 1 gets the camera icon and type 2 the DVS icon.
		int count = HMEngine.getEngine().hm_getAllDeviceCount();
		
		int id = 0; //id
		int image = 0; //图片
		String name = "";  //名字
		String sn = ""; //序列号
		
		for(int i=0;i<count;i++) {
			id = HMEngine.getEngine().hm_getAllDeviceAt(i);
			sn = HMEngine.getEngine().hm_getDeviceSn(id);
			name = HMEngine.getEngine().hm_getNodeName(id);
			
			switch(HMEngine.getEngine().hm_getNodeType(id)) {
			case 1:
				image = R.drawable.list_camera_online;
				break;
			case 2:
				image = R.drawable.list_camera_dvs_online;
				break;
			default: break;
			}
			
			Map<String,Object> map = new HashMap<String,Object>();
			map.put(CAMERA_COLUMN_ID,id);
			map.put(CAMERA_COLUMN_IMAGE, image);
			map.put(CAMERA_COLUMN_NAME, name);
			map.put(CAMERA_COLUMN_SN, sn);

			mAllCameraList.add(map);
			
			
			if(misForAll) {
				//如果都是对所有设备操作
				map.put(CAMERA_COLUMN_IS_CHECKED, true);
			} else {
				//如果是对部分设备操作
				if(("," + mSns + ",").indexOf("," + sn + ",") != -1) {
					map.put(CAMERA_COLUMN_IS_CHECKED, true);
				} else {
					map.put(CAMERA_COLUMN_IS_CHECKED, false);
				}
				
			}
			
			
		}
	}
	
	
	/**
	 * Reads rows directly from mAllCameraList, and each item id is simply its position.
	 */
	public class CameraAdapter extends BaseAdapter
	{
		private LayoutInflater     mInflater   = null; // 布局转换器
		
		public CameraAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mAllCameraList.size();
		}

		@Override
		public Object getItem(int postion) {
			return mAllCameraList.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			int ImgId = 0;
			String name = "";
			boolean isChecked = false;
			
			// A new row layout is inflated only when no recycled view is passed in, and the holder
			// stored as the tag avoids repeated findViewById calls.
			if (convertView == null) 
			{
				// 创建holder
				holder = new ViewHolder();
				// 获取item布局视图
				convertView = mInflater.inflate(R.layout.camera_list_item,null);
				// 设置holder的控件
				holder.img = (ImageView)convertView.findViewById(R.id.iv_cam_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.tv_cam_item_name);
                holder.cBox = (CheckBox)convertView.findViewById(R.id.cb_cam_item_check);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
		    // 把图片 名字 应用到对应的View上
			ImgId = Integer.parseInt(mAllCameraList.get(position).get(CAMERA_COLUMN_IMAGE).toString());
			name  = mAllCameraList.get(position).get(CAMERA_COLUMN_NAME).toString();
			isChecked = Boolean.parseBoolean(mAllCameraList.get(position).get(CAMERA_COLUMN_IS_CHECKED).toString());
			
			//处理超出文本框的问题
			if(name.length() > 20) {
				name = name.substring(0, 20)+"...";
			}
			
			holder.img.setImageResource(ImgId);
			holder.name.setText(name);
			holder.cBox.setChecked(isChecked);
			
			return convertView;

		}
		 
		/**
		 * Also used by the item click listener, which takes cBox from a row's tag to toggle it.
		 */
		public final class ViewHolder {
			 // 图片
			 public ImageView img;
			 // 设备名
			 public TextView  name;
			 //是否选中
			 public CheckBox  cBox;
		}
		
	}
}
