/*
 * Splash screen that starts the engine, waits for its init message, then decides whether
 * LoginActivity should try to log in automatically. onCreate reads the app's version code and
 * calls hm_init. onMessageHandled installs the two handlers through which the init result arrives:
 * success schedules a launch message one second later, and failure ends the process. The launch
 * handler loads stored credentials and flags from the "user_info" preferences into the engine's
 * login data and chooses the autologin extra. initLoginAD builds a four-page ViewPager guide with
 * a position dot, sharing mCurrentIndex and mADList with onTouch, which turns a swipe past the
 * last page into navigation.
 */
package com.syrovan.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMTool;
import com.almefen.client.R;

import java.util.ArrayList;
import java.util.List;

public class LauchActivity extends HMBaseActivity implements
		View.OnTouchListener {
	/**
	 * 滑动到最后一幅图之后，需要再向左移动的最小水平像素
	 */
	private static final int MIN_SWIPE_DISTANCE = 60;
	/**
	 * 第一个ImageView的索引
	 */
	private final static int AD_INDEX_0 = 0;
	private final static int AD_INDEX_1 = 1;
	private final static int AD_INDEX_2 = 2;
	private final static int AD_INDEX_3 = 3;

	private ImageView mivLaunch = null;
	/**
	 * 当前屏幕所在的位置圆圈的ImageView
	 */
	private ImageView mivDot = null;

	private ViewPager mADViewPager = null;
	private ADAdapter mADAdapter = null;
	private List<View> mADList = null;
	/**
	 * 记录在OnTouch中的最后一个X坐标
	 */
	private int mLastX = 0;

	/**
	 * 记录当前所处在的ImageView的索引
	 */
	private int mCurrentIndex = 0;
	
	/**
	 * Installed version code; stays 0 if the package lookup fails, and is compared with the stored
	 * value to detect an upgrade.
	 */
	private int mVersionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mivLaunch = (ImageView) findViewById(R.id.main_launch);
		mivDot = (ImageView) findViewById(R.id.main_dot);
		mADViewPager = (ViewPager) findViewById(R.id.main_ad);
		getVersionCode();
		HMEngine.getEngine().hm_init();
	}

	@Override
	public void onMessageHandled() {
		mSubHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HMMsgDefines.MSG_INIT:
					// The launch routing below runs 1000 ms after init succeeds.
					mUIHandler.sendEmptyMessageDelayed(HMMsgDefines.MSG_SHOW_LAUNCH_PIC, 1000);
					break;
				case HMMsgDefines.MSG_INIT_FAIL:
					// Init failure closes the activity and then terminates the whole process with
					// System.exit(0).
					finish();
					System.exit(0);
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
				case HMMsgDefines.MSG_SHOW_LAUNCH_PIC:
					// 取登录账号
					SharedPreferences set = getSharedPreferences("user_info", MODE_PRIVATE);
					boolean isFirstIn = set.getBoolean("isFirstIn", true);
					boolean isExit = set.getBoolean("isAppExit", true);
					int oldVersionCode = set.getInt("versionCode", 0);
					// A stored platform_address, if present, replaces the static ASSETS_FILE_NAME
					// before HMTool.getAssetsInfo is called; otherwise the current value stays.
					HMMsgDefines.ASSETS_FILE_NAME = set.getString("platform_address", HMMsgDefines.ASSETS_FILE_NAME);
					HMTool.getAssetsInfo(LauchActivity.this);
					HMEngine.getEngine().getData().mLoginServerInfo.user = set.getString("user1", null);
					HMEngine.getEngine().getData().mLoginServerInfo.password = set.getString("pwd1", null);
					HMEngine.getEngine().getData().mLoginServerInfo.model = set.getString("model", null);
					HMEngine.getEngine().getData().mLoginServerInfo.version = set.getString("version_release", null);
					// No stored user, or no stored password (the remember box was unchecked): no autologin.
					if (HMEngine.getEngine().getData().mLoginServerInfo.user == null
						||HMEngine.getEngine().getData().mLoginServerInfo.user.equals("")
						|| "".equals(HMEngine.getEngine().getData().mLoginServerInfo.password)) {
						goToLoginActivity(false);
					}
					else if (isFirstIn || mVersionCode!= oldVersionCode) {
					goToLoginActivity(false);
	                } else {
	                	if (isExit) {
	                		goToLoginActivity(false);
	                	} else {
	                	goToLoginActivity(true);
	                	}
	                }
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@SuppressWarnings("unused")
	private void initLoginAD() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mADList = new ArrayList<View>();
		mADList.add(inflater.inflate(R.layout.login_1, null));
		mADList.add(inflater.inflate(R.layout.login_2, null));
		mADList.add(inflater.inflate(R.layout.login_3, null));
		mADList.add(inflater.inflate(R.layout.login_4, null));

		mADAdapter = new ADAdapter(mADList, this);
		mADViewPager.setOnTouchListener(this);
		mADViewPager.setAdapter(mADAdapter);
		mADViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * Records the page for onTouch and shows the matching dot image; indices outside 0 to 3 change
	 * only the stored index.
	 */
	private void setCurrentDot(int index) {
		mCurrentIndex = index;
		switch (index) {
		case AD_INDEX_0:
			mivDot.setImageResource(R.drawable.login_dot_1);
			break;
		case AD_INDEX_1:
			mivDot.setImageResource(R.drawable.login_dot_2);
			break;
		case AD_INDEX_2:
			mivDot.setImageResource(R.drawable.login_dot_3);
			break;
		case AD_INDEX_3:
			mivDot.setImageResource(R.drawable.login_dot_4);
			break;
		}
	}

	/**
	 * Same preference writes and navigation as goToLoginActivity, but without the autologin extra.
	 */
	@SuppressWarnings("unused")
	private void GoToLoginActivity() {
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.putInt("versionCode", mVersionCode);
        editor.commit();
		startActivity(new Intent().setClass(this, LoginActivity.class));
		finish();
	}
	
	/**
	 * Marks the first run as done and saves the current version code before leaving, so the next
	 * launch can take the autologin path. commit writes synchronously, and finish removes the
	 * splash from the back stack.
	 */
	protected void goToLoginActivity(boolean autologin){
		SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		editor.putInt("versionCode", mVersionCode);
		editor.commit();
		startActivity(new Intent().setClass(this, LoginActivity.class).putExtra("autologin", autologin));
		finish();
		}
	
	private void getVersionCode() {
        try {
            mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;    //整形格式的版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			mLastX = (int) event.getX();
			break;

		case MotionEvent.ACTION_MOVE:

			// A left swipe of more than 60 px from the touch-down point while the last page is
			// showing goes to login; with four pages that is index 3. onTouch is registered only
			// in initLoginAD, after mADList is built.
			if (mLastX - event.getX() > MIN_SWIPE_DISTANCE) {
				if (mCurrentIndex == mADList.size() - 1)
					goToLoginActivity(false);
			}
			break;
		}

		// Returning false lets the ViewPager still handle the gesture as a normal page swipe.
		return false;
	}

	/**
	 * Pages are prebuilt views from the list, and each view serves as its own page key.
	 */
	public class ADAdapter extends PagerAdapter {

		private List<View> mList = null;

		private Context mContext = null;

		public ADAdapter(List<View> list, Context context) {

			mList = list;
			mContext = context;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(mList.get(position));
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mList.get(position), 0);
			return mList.get(position);
		}
	}
	
}
