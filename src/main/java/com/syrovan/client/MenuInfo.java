/*
 * Holds one side-menu entry's id, title text and icon resource in public fields set by the
 * constructor.
 */
package com.syrovan.client;

/**
 * One item of the side menu: its id (HMMsgDefines.MENU_ID_*), title and icon.
 */
public class MenuInfo {

	public int mMenuId;
	public String mTitle;
	public int mImgId;

	public MenuInfo(int menuId, String title, int imgId, boolean flag) {
		mMenuId = menuId;
		mTitle = title;
		mImgId = imgId;
	}
}
