package com.syrovan.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists: all top-level device ids from the engine, and online channel ids. The indices
 * are positions within each list, not node ids, and the two lists do not line up.
 */
public class HMNodeMgr {

	/** 全部Node集合 */
	private List<Integer> mAllNodeList = new ArrayList<Integer>();

	/** 当前选择的通道在全部Node中的索引 */
	private int mAllNodeIndex = 0;

	/** 在线Node集合，通道信息 */
	private List<Integer> mOnlineNodeList = new ArrayList<Integer>();

	/** 当前通道编号 */
	private int mOnlineNodeIndex = 0;
	
	/**
	 * 刷新状态
	 */
	public void refresh(){
		// loadNodeLists only appends, so both lists are cleared first. Without that, each refresh
		// would duplicate every node.
		mAllNodeIndex = 0;
		mAllNodeList.clear();
		mOnlineNodeIndex = 0;
		mOnlineNodeList.clear();
		loadNodeLists();
	}

	/**
	 * 设置所有在线通道中选择通道的索引
	 * [参数说明]
	 * @param nodeId 通道 ID号
	 */
	public void setOnlineNodeIndex(int nodeId) {
		// indexOf boxes the int and matches by value. An id that is not present starts at 0.
		mOnlineNodeIndex = Math.max(0, mOnlineNodeList.indexOf(nodeId));
	}
	
	/**
	 * 返回所有在线通道中选择通道的索引
	 */
	public int getOnlineNodeIndex() {
		return mOnlineNodeIndex;
	}
	
	/**
	 * 返回在线通道 number
	 */
	public int getOnlineNodeCount() {
		return mOnlineNodeList.size();
	}
	
	/**
	 * 返回在线通道中前一个通道 ID号
	 * 当前Index--
	 * 若Index=0, 则Index=最后某index
	 */
	public int getPreOnlineNode() {
		// An empty list gives -1. Wraps backwards: with 3 nodes, index 0 becomes 2.
		if (mOnlineNodeList.isEmpty()) {
			return -1;
		} else if (mOnlineNodeIndex == 0) {
			mOnlineNodeIndex = mOnlineNodeList.size() - 1;
		} else {
			mOnlineNodeIndex--;
		}
		return mOnlineNodeList.get(mOnlineNodeIndex);
	}
	
	/**
	 * 返回在线通道中下一个通道 ID号
	 * 设置当前index ++
	 * 若当前已经最后某index, 则当前index = 0;
	 */
	public int getNextOnlineNode() {
		// An empty list gives -1. Wraps forwards: with 3 nodes, index 2 becomes 0.
		if (mOnlineNodeList.isEmpty()) {
			return -1;
		} else if (mOnlineNodeIndex == mOnlineNodeList.size() - 1) {
			mOnlineNodeIndex = 0;
		} else {
			mOnlineNodeIndex++;
		}
		return mOnlineNodeList.get(mOnlineNodeIndex);
	}
	
	/**
	 * 设置所有通道中选择通道的索引
	 * [参数说明]
	 * @param nodeId 通道 ID号
	 */
	public void setAllNodeIndex(int nodeId) {
		mAllNodeIndex = mAllNodeList.indexOf(nodeId);
	}
	
	/**
	 * 返回所有通道中选择通道的索引
	 */
	public int getAllNodeIndex() {
		return mAllNodeIndex;
	}
	
	/**
	 * 返回所有通道 number
	 */
	public int getAllNodeCount() {
		return mAllNodeList.size();
	}

	/**
	 * 从引擎获取当前通道列表
	 */
	private void loadNodeLists() {
		// A DVS (type 2) adds its children, not itself, to the online list. The children are not
		// checked for online status. Types other than 1 and 2 are left out.
		int deviceCount = HMEngine.getEngine().hm_getAllDeviceCount();

		for (int i = 0; i < deviceCount; i++) {
			int nodeId = HMEngine.getEngine().hm_getAllDeviceAt(i);
			mAllNodeList.add(nodeId);
			// 选择在线通道
			if (HMEngine.getEngine().hm_isOnline(nodeId)) {
				int type = HMEngine.getEngine().hm_getNodeType(nodeId);
				if (type == 2) { // DVS
					onDVSFound(nodeId);
				} else if (type == 1) { // 通道
					mOnlineNodeList.add(nodeId);
				}
			}

		}
	}

	/**
	 * 若当前 node DVS，则从引擎获取该设备下所有通道
	 * [参数说明]
	 * @param DVSId DVS设备 ID号
	 */
	private void onDVSFound(int DVSId) {
		int channelCount = HMEngine.getEngine().hm_getChildrenCount(DVSId);
		for (int i = 0; i < channelCount; i++) {
			int nodeId = HMEngine.getEngine().hm_getChildAt(DVSId, i);
			mOnlineNodeList.add(nodeId);
		}
	}

}
