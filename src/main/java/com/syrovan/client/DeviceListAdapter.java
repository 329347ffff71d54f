/*
 * Feeds an ExpandableListView from two parallel lists of ItemInfo: group i comes from the parent
 * list and its children from entry i of the child list. Both lists are supplied through
 * setDataSource before the view asks for counts. Group and child views are freshly inflated on
 * each call and share bindItemText for the name and the online/total count. Groups pick a folder
 * icon from type, expansion and online state, while children rotate through four background
 * selectors.
 */
package com.syrovan.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovan.client.ListActivity.ItemInfo;
import com.almefen.client.R;

import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {

	private static final int CHILD_BG_1 = 1;
	private static final int CHILD_BG_2 = 2;
	private static final int CHILD_BG_3 = 3;
	private static final int CHILD_BG_4 = 4;
	
	private Context mContext = null;
	private List<ItemInfo> mGroupList = null;
	private List<List<ItemInfo>> mChildList = null;
	/**
	 * Advanced on every getChildView call and wrapped from 4 back to 1, so backgrounds follow the
	 * order in which rows are rendered rather than fixed positions.
	 */
	private int childBg = CHILD_BG_1;

	public DeviceListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The lists are stored as given; the child list needs one entry per group, since child lookups
	 * index it by group position.
	 */
	public void setDataSource(List<ItemInfo> parentList,
			List<List<ItemInfo>> childList) {
		this.mGroupList = parentList;
		this.mChildList = childList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.list_item_child, null);
		ItemInfo item = (ItemInfo) getChild(groupPosition, childPosition);
		bindItemText(layout, item);

		ImageView ivFolder = (ImageView) layout.findViewById(R.id.folder);
		ivFolder.setImageResource(item.imageId);

		// The last child of a group hides its divider line, so no line shows before the next
		// group.
		if (isLastChild) {
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.item_split_line);
			imageView.setVisibility(View.GONE);
		}
		ImageView ivbg = (ImageView) layout.findViewById(R.id.item_bg);
		switch(childBg){
		case CHILD_BG_1:
			ivbg.setBackgroundResource(R.drawable.list_child_selector_1);
			break;
		case CHILD_BG_2:
			ivbg.setBackgroundResource(R.drawable.list_child_selector_2);
			break;
		case CHILD_BG_3:
			ivbg.setBackgroundResource(R.drawable.list_child_selector_3);
			break;
		case CHILD_BG_4:
			ivbg.setBackgroundResource(R.drawable.list_child_selector_4);
			break;
		}
		// For example, four children rendered in turn get selectors 1, 2, 3 and 4, and the fifth
		// wraps back to 1.
		childBg++;
		if (childBg > CHILD_BG_4) {
			childBg = CHILD_BG_1;
		}
		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.list_item_group, null);
		ItemInfo item = (ItemInfo) getGroup(groupPosition);
		bindItemText(layout, item);

		ImageView ivFolder = (ImageView) layout.findViewById(R.id.folder);
		// Type 3 groups ignore imageId and show a folder icon chosen by online state and by
		// whether the group is expanded; other types use their own imageId.
		if (item.type == 3) {
			if (isExpanded) {
				int id = item.isOnline ? R.drawable.list_camera_folder_online_press
						: R.drawable.list_camera_folder_offline_press;
				ivFolder.setImageResource(id);
			} else {
				int id = item.isOnline ? R.drawable.list_camera_folder_online
						: R.drawable.list_camera_folder_offline;
				ivFolder.setImageResource(id);
			}
		} else {
			ivFolder.setImageResource(item.imageId);
		}

		return layout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void bindItemText(RelativeLayout layout, ItemInfo item) {
		final int type = item.type;
		String name = item.name;
		final int childrenCount = item.childrenCount;
		final int ChildrenOnlineCount = item.childrenOnlineCount;

		// Names over 20 characters are cut to their first 20 plus "...", so a 25-character name
		// shows as 23 characters.
		if (name.length() > 20) {
			name = name.substring(0, 20) + "...";
		}

		TextView tvDeviceName = (TextView) layout.findViewById(R.id.device);
		tvDeviceName.setText(name);

		// Only types 2 and 3 fill the count field, as online over total, e.g. "[3/5]"; other types
		// leave it as the layout defines it.
		switch (type) {
		case 2:
		case 3:
			TextView tvCount = (TextView) layout.findViewById(R.id.number);
			tvCount.setText("[" + ChildrenOnlineCount + "/" + childrenCount
					+ "]");
			break;
		}
	}
}
