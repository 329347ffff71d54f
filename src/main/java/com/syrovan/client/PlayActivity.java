/*
 * Shows live video from one device channel and drives the engine singleton through a chain of
 * requests: login, open video, device info, channel capacity, then alarm state. Engine results
 * arrive as messages on four Handlers built in onMessageHandled. These advance the chain, flip the
 * boolean state flags and update the overlay views, and the click handlers read those flags to
 * choose between start and stop requests. Touches pinch and drag the rendered picture, taps send
 * PTZ moves or toggle the toolbars, and horizontal flings log in to the next or previous online
 * device. Incoming calls, screen-off, the Home key, the Back dialog and failure prompts all leave
 * through exitPlayActivity.
 */
package com.syrovan.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;
import com.syrovan.custom.HMAlertDialog;
import com.syrovan.custom.HMProgressBar;
import com.syrovan.custom.HMVideoControl;
import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMTool;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：播放实况视频页面
 */
public class PlayActivity extends HMBaseActivity 
{
	
	private HMVideoControl mbtnRecordVideo = null;		//录像
	private HMVideoControl mbtnCapture = null;			//抓拍
	private HMVideoControl mbtnVideoStream = null;		//视频类型切换(主码流/子码流)
	private HMVideoControl mbtnListen = null;			//声音监听
	private HMVideoControl mbtnTalk = null;				//语音对讲
	private HMVideoControl mbtnArming = null;			//布防设防
	private ImageButton mbtnZoomIn = null;				//焦距拉近
	private ImageButton mbtnZoomout = null;				//焦距拉远
	private ImageView mivTalk = null;					//对讲状态提示
	private ImageView mivHelp = null;					//帮助提示
	private RelativeLayout mrlLeftbar = null;			//左边工具栏
	private RelativeLayout mrlRightbar = null;			//右边工具栏
	private ImageView mivrecordDot = null;				//录像标识
	private TextView mtvrecordTime = null;				//录像时间
	private HMAlertDialog mExitDialog = null;			//对话框
	private HMProgressBar mProgressBar = null;			//进度条
	private TextView mLoadingText = null;				//加载提示
	
	/**
	 * Node whose device is logged in. switchDeviceVideo replaces it, using the parent node when a
	 * channel node is chosen.
	 */
	private int mNodeId = 0;							//在节点树中的ID号
	/**
	 * Index into the current device's mChannelCapacity array; startListen, startTalk and ptzMove
	 * all index with it.
	 */
	private int mChannelIndex = 0;						//通道号
	/**
	 * Either 1 or 2: each stream click flips it, and 1 sets the stream control status to true. It
	 * is 1 when the intent carries no extra.
	 */
	private int mVideoStream = 1;						//视频流
	private boolean mIfShowBar = false;					//是否显示工具栏
	/**
	 * Set when a talk press had to stop listening first, so that releasing the press queues
	 * listening to reopen after talk stops.
	 */
	private boolean mIfInterruptListen = false;			//是否中断监听
	/**
	 * releaseResources logs out only while this is true.
	 */
	private boolean mIfLogin = false;					//是否登录成功
	/**
	 * Set first thing in exitPlayActivity, so the call, screen, Home, dialog and failure paths
	 * together start only one exit.
	 */
	private boolean mIfExit = false;					//是否执行过退出操作
	/**
	 * Becomes true on the first network callback with code 0, not when the video request is sent;
	 * ptzMove does nothing while it is false.
	 */
	private boolean mIsPlaying = false;					//是否正在播放
	private boolean mIsListening = false;				//是否正在监听
	private boolean mIsTalking = false;					//是否正在对讲
	private boolean mIsRecording = false;				//是否正在录像
	/**
	 * Keeps one capture outstanding; MSG_CAPTURE or MSG_CAPTURE_FAIL clears it.
	 */
	private boolean mIsCaptureProgress = false;			//是否正在抓拍
	/**
	 * Ignores stream clicks until MSG_SWITCH_HD_SD or its failure arrives.
	 */
	private boolean mIsSwitchProgress = false;			//是否正在切换码流
	private boolean mIsNetworkError = false;			//网络是否有错
	/**
	 * onFling ignores every fling while this is true.
	 */
	private boolean mIsSwichDeviceProgress = false;		//是否正在打开或切换设备
	/**
	 * Holds a start deferred until the opposite stream's stop message arrives; the code stops
	 * listening before talking and stops talking before listening again.
	 */
	private int mPendingOperation = PENDING_OPERATION_NONE;	//待执行的操作
	
	private final CallReceiver mCallReceiver = new CallReceiver();		//来电监听
	private final ScreenReceiver mScreenReceiver = new ScreenReceiver();//屏幕监听
	private final KeyEventReceiver mKeyEventReceiver = new KeyEventReceiver();	//系统按键监听
	
	private GestureDetector mGesture = null;			//手势
	/**
	 * Speed for the zoom buttons, reread from HMTool on each click; tap moves use mPTZSpeed
	 * instead, which is read once from preferences.
	 */
	private int speed = HMMsgDefines.PTZ_DEFAULT_SPEED;								//云台速度
	private int mPTZSpeed = 0;							//云台速度	
	private final ToastShow mToastShow = new ToastShow();//提示框
	private final static int PENDING_OPERATION_NONE = 0;
	private final static int PENDING_OPERATION_OPEN_AUDIO = 1;
	private final static int PENDING_OPERATION_OPEN_TALK = 2;
	
	/**
	 * Operation codes for ifUserCanAccess, each mapped there to one permission bit.
	 */
	private static final int OPERATION_PLAY_VIDEO = 1;
	private static final int OPERATION_TALK = 2;
    private static final int OPERATION_LISTEN = 3;
    private static final int OPERATION_RECORD = 4;
    private static final int OPERATION_CAPTRUE = 5;
    private static final int OPERATION_ARMING = 6;
    private static final int OPERATION_PTZ_CONTROL = 7;
     
    /**
     * Minimum horizontal fling velocity in pixels per second, as GestureDetector reports it.
     */
    private static final int X_MOVE_SPEED = 500;
     
    /**
     * First finger position at ACTION_DOWN; drag offsets are measured from it.
     */
    private final PointF startPoint = new PointF(); 
    /**
     * 0 when idle, DRAG with one finger, ZOOM after a second finger lands.
     */
    private int mode = 0;
    /**
     * Finger spacing when the second finger lands; the pinch scale is the current spacing divided
     * by this.
     */
    private float startDis = 0f;
    /**
     * Kept at 1 or more by the ZOOM branch. Drags pan only while it differs from 1, and flings
     * switch devices only while it equals unzoomedScale.
     */
    private float scale = 1f;//放大比例
    private final float unzoomedScale = 1f;//未缩放时的比例
    /**
     * Screen size in pixels, read once in initView, used to normalize drag offsets.
     */
    private int width = 0;
    private int height = 0;
    private float dx = 0;
    private float dy = 0;
    /**
     * Pan offset in renderer units where the full screen width or height spans 2. It is kept so
     * that a later pinch zooms at the last dragged position.
     */
    private float center_x = 0;
    private float center_y = 0;
    private static final int DRAG = 1; 
    private static final int ZOOM = 2;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_activity);
		// initView must come before setListener, because the listeners attach to the views it
		// looks up.
		initView();
		setListener();
		ifCanAccess();
	}


	/**
	 * 初始化资源
	 */
	private void initView()
	{
		// Keeps the screen on during playback, since ScreenReceiver ends playback when the screen
		// turns off.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mProgressBar = (HMProgressBar)findViewById(R.id.progress);
		mLoadingText = (TextView)findViewById(R.id.loading_text_below);
		mbtnRecordVideo = (HMVideoControl)findViewById(R.id.recordvideo);
		mbtnCapture = (HMVideoControl)findViewById(R.id.capture);
		mbtnVideoStream = (HMVideoControl)findViewById(R.id.videostream);
		mbtnListen = (HMVideoControl)findViewById(R.id.listen);
		mbtnTalk = (HMVideoControl)findViewById(R.id.speak);
		mbtnArming = (HMVideoControl)findViewById(R.id.arming);
		mbtnZoomIn = (ImageButton)findViewById(R.id.zoomin);
		mbtnZoomout = (ImageButton)findViewById(R.id.zoomout);
		mrlLeftbar = (RelativeLayout)findViewById(R.id.leftbar);
		mrlRightbar = (RelativeLayout)findViewById(R.id.rightbar);
		mtvrecordTime = (TextView)findViewById(R.id.record_time);
		mivrecordDot = (ImageView)findViewById(R.id.record_dot);
		mivrecordDot.setBackgroundResource(R.anim.record_anim);
		mivrecordDot.setImageDrawable(null);
		mivHelp = (ImageView)findViewById(R.id.help_prompt);
		mivHelp.setBackgroundResource(R.anim.help_anim);
		mivHelp.setImageDrawable(null);
		mivTalk = (ImageView)findViewById(R.id.speak_prompt);
		mivTalk.setBackgroundResource(R.anim.speak_anim);
		mivTalk.setImageDrawable(null);
		mGesture = new GestureDetector(this, onGestureListener);
	    mExitDialog = new HMAlertDialog(this);    
	    
		//获取屏幕宽度与高度
		WindowManager wmManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		width = wmManager.getDefaultDisplay().getWidth();
		height = wmManager.getDefaultDisplay().getHeight();
		// Resets the renderer to no offset and scale 1, matching the scale field's starting value.
		HMEngine.getEngine().hm_gLResizeMaritx(0,0,1);
		// Registered once here and unregistered in onDestroy.
		registerSomeReceiver();
		Intent intent = getIntent();
		// Missing extras fall back to node 0, channel 0 and stream 1.
		mNodeId = intent.getIntExtra("nodeId", 0);
		mChannelIndex = intent.getIntExtra("channel", 0);
		mVideoStream = intent.getIntExtra("video_stream", 1);
		
		SharedPreferences share = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Speed used by ptzMove for tap moves, defaulting to PTZ_DEFAULT_SPEED.
		mPTZSpeed = share.getInt("ptz_speed", HMMsgDefines.PTZ_DEFAULT_SPEED);
		
		if (mVideoStream == 1)
		{
			mbtnVideoStream.changControlStatus(true);
		}
		else
		{
			mbtnVideoStream.changControlStatus(false);
		}
		// Login starts the open sequence. The login progress shows 0, message 120 moves it to 50
		// and opens the video, and the network callback hides it once data flows.
		// Flings wait, as in a switch, until the alarm state or a failure ends the opening's requests.
		mIsSwichDeviceProgress = true;
		HMEngine.getEngine().hm_loginWithStat(mNodeId,
				HMEngine.getEngine().getData().mLoginServerInfo.ip,
				HMEngine.getEngine().getData().mLoginServerInfo.user);
       
		// A DVS stands in the online list by its channels: the swipes start from the channel played.
		HMEngine.getEngine().getData().mNodeMgr.setOnlineNodeIndex(HMEngine.getEngine().hm_getNodeType(mNodeId) == 2
				? HMEngine.getEngine().hm_getChildAt(mNodeId, mChannelIndex) : mNodeId);
		mProgressBar.setLoadingWithText(true);
		mProgressBar.setProgress(0);
		mLoadingText.setText(R.string.progress_login_device);
	}
	
	private void ifCanAccess()
	{
	}

	/**
	 * 设置观察者
	 */
	private void setListener()
	{
		// Toggles local recording. mIsRecording is set by MSG_START_RECORD and cleared by
		// MSG_STOP_RECORD, not here.
		mbtnRecordVideo.setOnClickHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_RECORD) == false)
				{
					return;
				}
				// The recording file path is built by HMTool from the node's name.
				String fileName = HMEngine.getEngine().hm_getNodeName(mNodeId);
				String path = HMTool.getFilePath(HMMsgDefines.FILE_TYPE_RECORD, fileName, PlayActivity.this);
				if (mIsRecording)//正在录像，停止录像
				{
					HMEngine.getEngine().hm_stopLocalRecord();
				}
				else//开始录像
				{
					HMEngine.getEngine().hm_startLocalRecord(path);
				}
			}
		});

		// Starts a snapshot to a path built from the node name, unless one is still outstanding.
		mbtnCapture.setOnClickHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_CAPTRUE) == false)
				{
					return;
				}
				if (mIsCaptureProgress)
				{
					return;
				}
				String fileName = HMEngine.getEngine().hm_getNodeName(mNodeId);
				String path = HMTool.getFilePath(HMMsgDefines.FILE_TYPE_CAPTURE, fileName, PlayActivity.this);
				HMEngine.getEngine().hm_capture(path);
				mIsCaptureProgress = true;
			}
		});

		// Switching the stream has no permission check. A running recording is stopped first. The
		// stream then flips from 1 to 2 or from 2 to 1, and the engine is asked to switch while
		// the progress overlay is shown.
		mbtnVideoStream.setOnClickHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (mIsSwitchProgress)
				{
					return;
				}
				if (mIsRecording)
				{
					HMEngine.getEngine().hm_stopLocalRecord();
				}
				if (mVideoStream == 1)
				{
					mbtnVideoStream.changControlStatus(false);
					mVideoStream = 2;
				}
				else
				{
					mbtnVideoStream.changControlStatus(true);
					mVideoStream = 1;
				}
				HMDefines.OpenVideoParam param = new HMDefines.OpenVideoParam();
				param.channel = mChannelIndex;
				param.codeStream = mVideoStream;
				param.videoType = 1;
				HMDefines.OpenVideoRes res = new HMDefines.OpenVideoRes();
				HMEngine.getEngine().hm_switchHDSD(param, res);
	    		mIsSwitchProgress = true;
			    mProgressBar.setLoadingWithText(true);
				mProgressBar.setVisibility(View.VISIBLE);
				mLoadingText.setText(R.string.progress_switch_hd_sd);
				mLoadingText.setVisibility(View.VISIBLE);
			}
		});

		// Toggles listening. mIsListening changes only when MSG_START_AUDIO or MSG_STOP_AUDIO
		// arrives.
		mbtnListen.setOnClickHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_LISTEN) == false)
				{
					return;
				}
				if (mIsListening)
				{
					HMEngine.getEngine().hm_stopAudio();
				}
				else
				{
					startListen();
				}
			}
		});


		// Talk is push-to-talk: a long press starts it and lifting the finger stops it. If
		// listening is on, audio is stopped first, and MSG_STOP_AUDIO then calls startTalk through
		// PENDING_OPERATION_OPEN_TALK.
		mbtnTalk.setOnLongClickHandler(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0) 
			{
				if (ifUserCanAccess(OPERATION_TALK) == false)
				{
					return false;
				}
				if (mIsListening)
				{
					mIfInterruptListen = true;
					mPendingOperation = PENDING_OPERATION_OPEN_TALK;
					HMEngine.getEngine().hm_stopAudio();
				}
				else
				{
					startTalk();
				}
				return false;
			}
		});
		
		// On release, stops a running talk. If listening was interrupted for it, MSG_STOP_TALK
		// reopens listening through PENDING_OPERATION_OPEN_AUDIO.
		mbtnTalk.setOnTouchHandler(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) 
			{
				if (arg1.getAction() == MotionEvent.ACTION_UP)
				{
					if (mIsTalking)
					{
						if (mIfInterruptListen)
						{
							mIfInterruptListen = false;
							mPendingOperation = PENDING_OPERATION_OPEN_AUDIO;
						}
						HMEngine.getEngine().hm_stopTalk();
					}
				}
				return false;
			}
			
		});

		// Chooses disarm or arm from the device's cached mAlarmState. The cache changes only when
		// MSG_ARMING or MSG_DISARMING arrives.
		mbtnArming.setOnClickHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_ARMING) == false)
				{
					return;
				}
				if (HMEngine.getEngine().getData().getCurDevice().mAlarmState)//正在设防，撤防
				{
					HMEngine.getEngine().hm_disarming(1, "");
				}
				else//正在撤防，设防	
				{
					HMEngine.getEngine().hm_arming(1, "");
				}
			}
		});
		
		// Sends PTZ command 9 for zoom-in. Unlike ptzMove, it doesn't check mIsPlaying or the
		// channel's PTZ support.
		mbtnZoomIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_PTZ_CONTROL) == false)
				{
					return;
				}
				speed = HMTool.getPTZSpeed(PlayActivity.this);
				HMEngine.getEngine().hm_ptzControl(mChannelIndex, 9, speed);
			}
		});
		
		
		// Same as the zoom-in button, with command 10.
		mbtnZoomout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HMTool.isFastDoubleClick())
				{
					return;
				}
				if (ifUserCanAccess(OPERATION_PTZ_CONTROL) == false)
				{
					return;
				}
				speed = HMTool.getPTZSpeed(PlayActivity.this);
				HMEngine.getEngine().hm_ptzControl(mChannelIndex, 10, speed);
			}
		});
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Dismissing the dialog and unregistering the receivers pair with their setup in initView.
		mExitDialog.dismissAlertDialog();
		unregisterSomeReceiver();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and asks for confirmation instead of finishing; other keys get the
		// default handling.
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Pinch zooms and one-finger drags pan the rendered frame; every event is then also passed to
	 * the gesture detector for flings and taps. Pan example: dragging 270 px right and 480 px down
	 * on a 1080×1920 screen gives center_x = 2*270/1080 = 0.5 and center_y = -2*480/1920 = -0.5,
	 * because the y axis points the other way in the renderer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Masking out the pointer index lets the second-finger actions match their constants.
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{ 
			case MotionEvent.ACTION_POINTER_DOWN: 
				mode = ZOOM;
				startDis = distance(event); 
				// Spacing of 10 px or less is ignored here and in moves, so near-touching fingers
				// don't produce a ratio from a tiny distance.
				if(startDis > 10f)
				{ 
					mid(event);
				} 
				break;
			case MotionEvent.ACTION_DOWN: 
				mode = DRAG;
				startPoint.set(event.getX(), event.getY());
				break; 
			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				break;
			case MotionEvent.ACTION_UP:
				mode = 0; 
				
			break; 
			case MotionEvent.ACTION_MOVE: 
				if(mode == DRAG)
				{ 
					// With no zoom there is nothing to pan, so drags are skipped.
					if(scale == 1.0f)
					{ 
						Log.d("scale","scale is 1,break drag"); 
						break; 
					}
					
					dx = event.getX() - startPoint.x; 
					dy = event.getY() - startPoint.y;
					center_x = 2 * dx / width;
					center_y = - 2 * dy / height;
					HMEngine.getEngine().hm_gLResizeMaritx(center_x,center_y,scale);
					
				}
				else if(mode == ZOOM)
				{ 
					float enDis = distance(event); 
					if(enDis > 10f)
					{ 
						// Example: fingers 200 px apart at start and 300 px now give scale 1.5. At
						// 150 px the ratio 0.75 is clamped to 1 and the view recentred at 0,0.
						scale = enDis / startDis; 
						if (scale < 1.0f)
						{
							scale = 1.0f;
							HMEngine.getEngine().hm_gLResizeMaritx(0,0,scale);
							break;
						}
						HMEngine.getEngine().hm_gLResizeMaritx(center_x, center_y, scale); 
					} 
				} 
				
			break; 
		}
		
		// Taps and flings are recognized by the detector on the same events used for zoom and
		// drag.
		return mGesture.onTouchEvent(event);
	}

	/**
	 * Distance between pointers 0 and 1. It is called only while a second pointer is down: on
	 * ACTION_POINTER_DOWN, and on moves in ZOOM mode, which ACTION_POINTER_UP clears.
	 */
	private float distance(MotionEvent event) 
	{ 
		float x = event.getX(1) - event.getX(0); 
		float y = event.getY(1) - event.getY(0); 
		return FloatMath.sqrt(x * x + y * y); 
	}
	
	private static PointF mid(MotionEvent event) 
	{ 
		float midx = event.getX(1) + event.getX(0); 
		float midy = (event.getY(1) - event.getY(0)); 
		return new PointF(midx / 2, midy / 2); 
	}

	/**
	 * 判断点击位置所在区域：1上 2下 3左 4右 5中间，其他返回0
	 */
	private int getTapRegion(int x1, int y1)
	{
		// Splits the display into a 3×3 grid and names only the center cell and the four
		// middle-edge cells; corners give 0. Example on 1080×1920: a tap at (540, 100) lies in x
		// 360–720, y 0–640 and gives 1. Rect.contains includes the left and top edges but not the
		// right and bottom ones, so a point on a shared line belongs to the cell to its right or
		// below.
		int cmd = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
        PlayActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Rect rectCenter = new Rect(1 * width/3, 1 * height/3, 2 * width/3, 2 * height/3);
		if (rectCenter.contains(x1,y1))//Have center
		{
			cmd = 5;
			return cmd;
		}
		 Rect rectUp = new Rect(1 * width/3, 0 * height/3, 2 * width/3, 1 * height/3);
		if (rectUp.contains(x1,y1))//Up
		{
			cmd = 1;
			return cmd;
		}
		 Rect rectDown = new Rect(1 * width/3, 2 * height/3, 2 * width/3, height);
		if (rectDown.contains(x1,y1))//Down
		{
			cmd = 2;
			return cmd;
		}
		 Rect rectLeft = new Rect(0, 1 * height/3, 1 * width/3, 2 * height/3);
		if (rectLeft.contains(x1,y1))//Left
		{
			cmd = 3;
			return cmd;
		}
		 Rect rectRight = new Rect(2 * width/3, 1 * height/3, width, 2 * height/3);
		if (rectRight.contains(x1,y1))//Right
		{
			cmd = 4;
			return cmd;
		}
		
		return cmd;
	}
	

	/**
	 * 消息观察者处理方法实现
	 */
	@Override
	public void onMessageHandled() 
	{
		// mVideoHandler runs the open chain. A login success opens video; MSG_START_VIDEO installs
		// the network callback and requests device info; that reply requests channel capacity, and
		// that reply requests the alarm state. Each step starts only from the previous step's
		// success message.
		mVideoHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
					case HMMsgDefines.MSG_LOGIN:
					{
						mIfLogin = true;
						openVideo();
						break;
					}
					case HMMsgDefines.MSG_LOGOUT:
					{
						mIfLogin = false;
						break;
					}
					case HMMsgDefines.MSG_GET_DEVICE_INFO:
					{
						HMEngine.getEngine().hm_getChannelCapacity();
						break;
					}
					case HMMsgDefines.MSG_GET_CHANNEL_CAPACITY:
					{
						HMEngine.getEngine().hm_getAlarmState();
						break;
					}
					case HMMsgDefines.MSG_START_VIDEO:
					{
						// A code of 0 marks data as flowing. The first such call marks playback
						// started and shows the help prompt, except in the household business
						// mode, and every such call clears the loading overlay. Any other code
						// sets the error flag and shows the reconnect overlay. View changes go
						// through mUIHandler messages.
						HMEngine.getEngine().hm_setNetworkCallback(new HMCallback.NetworkCallback() 
						{
							@Override
							public void onNetwork(int code) 
							{
								if (code != 0)
								{
									Log.e("see1000", "Network error, code:" + code);
									mIsNetworkError = true;
									mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_NETWORK_ERROR);
								}
								else
								{
									mIsNetworkError = false;
									if (mIsPlaying == false)
									{
										mIsPlaying = true;
										if (HMEngine.getEngine().getData().mAppBusiness != HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD)
										{
											mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_SHOW_VIDEO_HELP_PROMPT);
										}
									}
									mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_CLEAR_LOADING_ANIMATION);
								}
							}
						});
						// Device info is requested only after the callback is in place, so the
						// rest of the chain follows a started video.
						HMEngine.getEngine().hm_getDeviceInfo();
						break;
					}
					case HMMsgDefines.MSG_LOGIN_WITH_STAT:
					{
						mIfLogin = true;
						mLoadingText.setText(R.string.progress_open_video);
						mProgressBar.setLoadingWithText(true);
						mProgressBar.setProgress(50);
						openVideo();
						break;
					}
					// showFailPrompt also leaves the activity, so this failure ends playback.
					case HMMsgDefines.MSG_START_VIDEO_FAIL:
					{
						mIsPlaying = false;
						showFailPrompt(R.string.open_video_fail);
						break;
					}
					case HMMsgDefines.MSG_STOP_VIDEO:
					{
						mIsPlaying = false;
						break;
					}
					case HMMsgDefines.MSG_STOP_VIDEO_FAIL:
					{
						mIsPlaying = false;
						showFailPrompt(R.string.close_video_fail);
						break;
					}
					case HMMsgDefines.MSG_LOGOUT_FAIL:
					{
						mIfLogin = false;
						break;
					}
					case HMMsgDefines.MSG_LOGIN_FAIL:
					case HMMsgDefines.MSG_LOGIN_WITH_STAT_FAIL:
					{
						mIfLogin = false;
						showFailPrompt(R.string.login_device_fail);
						break;
					}
					case HMMsgDefines.MSG_GET_ALARM_STATE_FAIL:
					{
						// Unlike the other failures, an alarm-state failure only shows a toast and
						// keeps playing, while still ending the fling block.
						mIsSwichDeviceProgress = false;
						mToastShow.show(PlayActivity.this, R.string.get_alarm_state_fail);
						break;
					}
					case HMMsgDefines.MSG_GET_DEVICE_INFO_FAIL:
					{
						showFailPrompt(R.string.get_device_info_fail);
						break;
					}
					case HMMsgDefines.MSG_GET_CHANNEL_CAPACITY_FAIL:
					{
						showFailPrompt(R.string.get_channel_capacity_fail);
						break;
					}
					case HMMsgDefines.MSG_SWITCH_HD_SD:
					{
						mProgressBar.setVisibility(View.GONE);
						mLoadingText.setVisibility(View.GONE);
						mIsSwitchProgress = false;
						break;
					}
					case HMMsgDefines.MSG_SWITCH_HD_SD_FAIL:
					{
						mIsPlaying = false;
						mIsSwitchProgress = false;
						showFailPrompt(R.string.switch_hd_sd_fail);
						break;
					}
					case HMMsgDefines.MSG_GET_ALARM_STATE:
					{
						// Ends the device open or switch: flings are accepted again.
						mIsSwichDeviceProgress = false;
						//按当前设防状态刷新布防按钮
						if (HMEngine.getEngine().getData().getCurDevice().mAlarmState)
						{
							mbtnArming.changControlStatus(false);
						}
						else
						{
							mbtnArming.changControlStatus(true);
						}
						break;
					}
					default: break;
				}
			}
		};
		
		// Listening and talking flags follow the engine's start and stop messages. A stop message
		// runs any start queued in mPendingOperation; this is how a talk press waits for audio to
		// stop and how listening resumes after talk.
		mAudioHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case HMMsgDefines.MSG_START_AUDIO:
				{
					mbtnListen.changControlStatus(false);
					mIsListening = true;
					break;
				}
				case HMMsgDefines.MSG_STOP_AUDIO:
				{
					mIsListening = false;
					mbtnListen.changControlStatus(true);
					if (mPendingOperation == PENDING_OPERATION_OPEN_TALK)
					{
						mPendingOperation = PENDING_OPERATION_NONE;
						startTalk();
					}
					break;
				}
				case HMMsgDefines.MSG_START_AUDIO_FAIL:
				{
					mIsListening = false;
					break;
				}
				case HMMsgDefines.MSG_STOP_AUDIO_FAIL:
				{
					mIsListening = false;
					break;
				}
				case HMMsgDefines.MSG_START_TALK:
				{
					showTalkAnimation(true);
					mIsTalking = true;
					break;
				}
				case HMMsgDefines.MSG_STOP_TALK:
				{
					mIsTalking = false;
					if (mPendingOperation == PENDING_OPERATION_OPEN_AUDIO)
					{
						mPendingOperation = PENDING_OPERATION_NONE;
						startListen();
					}
					showTalkAnimation(false);
					break;
				}
				case HMMsgDefines.MSG_START_TALK_FAIL:
				{
					mToastShow.show(PlayActivity.this, R.string.play_video_talk_fail);
					mIsTalking = false;
					break;
				}
				case HMMsgDefines.MSG_STOP_TALK_FAIL:
				{
					mIsTalking = false;
					break;
				}
				default: break;
				}
			}
		};
		
		// Handles arming, recording and capture results, keeping the cached alarm state, button
		// status and recording indicators in step.
		mOtherHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what)
				{
					case HMMsgDefines.MSG_ARMING:
					{
						// Armed means the button status is false, the same mapping that
						// MSG_GET_ALARM_STATE uses.
						HMEngine.getEngine().getData().getCurDevice().mAlarmState = true;
						mbtnArming.changControlStatus(false);
						mToastShow.show(PlayActivity.this, R.string.arming_success);
						break;
					}
					case HMMsgDefines.MSG_DISARMING:
					{
						HMEngine.getEngine().getData().getCurDevice().mAlarmState = false;
						mbtnArming.changControlStatus(true);
						mToastShow.show(PlayActivity.this, R.string.disarming_success);
						break;
					}
					case HMMsgDefines.MSG_START_RECORD:
					{
						// The flag must be true before showRecordTime starts, because its loop
						// runs only while the flag stays true.
						mIsRecording = true;
						showRecordAnim(true);
						mToastShow.show(PlayActivity.this, R.string.start_record);
						showRecordTime();
						break;
					}
					case HMMsgDefines.MSG_STOP_RECORD:
					{
						mIsRecording = false;
						showRecordAnim(false);
						mToastShow.show(PlayActivity.this, R.string.stop_record);
						break;
					}
					case HMMsgDefines.MSG_STOP_RECORD_FAIL:
					{
						mIsRecording = false;
						break;
					}
					case HMMsgDefines.MSG_CAPTURE:
					{
						mToastShow.show(PlayActivity.this, R.string.capture_success);
						mIsCaptureProgress = false;
						break;
					}
					case HMMsgDefines.MSG_CAPTURE_FAIL:
					{
						mToastShow.show(PlayActivity.this, R.string.capture_failure);
	                	mIsCaptureProgress = false;
						break;
					}
					case HMMsgDefines.MSG_START_RECORD_FAIL:
					{
						// On a failed start a stop is still requested and the flag cleared, so the
						// next click asks to start again.
						HMEngine.getEngine().hm_stopLocalRecord();
						mIsRecording = false;
						break;
					}
					default: break;
				}
			}
		};
		
		// mUIHandler does view work posted from background threads and engine callbacks.
		mUIHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case HMMsgDefines.MSG_SHOW_VIDEO_HELP_PROMPT:
				{
					showHelpPrompt();
					break;
				}
				case HMMsgDefines.MSG_HELP_ANIMATION:
				{
					showHelpAnimation(false);
					break;
				}
				case HMMsgDefines.MSG_SET_TOOLBAR:
				{
					// Shows or hides the toolbars to match mIfShowBar, which a tap on the center
					// cell toggles.
					showToolBar(mIfShowBar);
					break;
				}
				case HMMsgDefines.MSG_NO_OPERATION:
				{
					mIfShowBar = false;
					showToolBar(false);
					break;
				}
				case HMMsgDefines.MSG_SHOW_RECORD_TIME:
				{
					// Refreshed once a second by the showRecordTime thread while recording.
					int time = HMEngine.getEngine().hm_getLocalRecordTime();
					String timString = HMTool.Duration2Time(time);
					mtvrecordTime.setText(timString);
					break;
				}
				case HMMsgDefines.MSG_NO_RIGHT_ACCESS:
				{
					mToastShow.show(PlayActivity.this,R.string.no_right_access);
					break;
				}
				case HMMsgDefines.MSG_NETWORK_ERROR:
				{
					// The error overlay is shown only when the progress bar is hidden, so repeated
					// error codes don't reset an overlay already on screen.
					if (mProgressBar.getVisibility() == View.GONE)
					{
						mProgressBar.setLoadingWithText(false);
						mProgressBar.setProgress(0);
						mProgressBar.setVisibility(View.VISIBLE);
						mLoadingText.setVisibility(View.VISIBLE);
						mLoadingText.setText(R.string.network_error_reconnect);
					}
					break;
				}
				case HMMsgDefines.MSG_NETWORK_RECOVERY:
				{
					mLoadingText.setVisibility(View.GONE);
					
					mLoadingText.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					break;
				}
				case HMMsgDefines.MSG_CLEAR_LOADING_ANIMATION:
				{
					if (mLoadingText.getVisibility() != View.GONE) {
						// The text is reset to the start-video string before it is hidden.
						mLoadingText.setText(R.string.progress_start_video);
						mLoadingText.setVisibility(View.GONE);
					}

					if (mProgressBar.getVisibility() != View.GONE) {
						mProgressBar.setVisibility(View.GONE);
					}
					break;
				}
				
				case HMMsgDefines.MSG_PLAY_SWITCH_VIDEO:
				{
					// Posted by switchDeviceVideo's thread: puts the overlay back to the login
					// step at 0 and hides the toolbars for the new device.
					mProgressBar.setLoadingWithText(true);
					mProgressBar.setProgress(0);
					mLoadingText.setText(R.string.progress_login_device);
					mProgressBar.setVisibility(View.VISIBLE);
					mLoadingText.setVisibility(View.VISIBLE);
					mIfShowBar = false;
					showToolBar(mIfShowBar);
					mToastShow.show(PlayActivity.this, R.string.progress_switch_video);
					break;
				}
				default: break;
				}
			}
		};
	}
	
	private void showTalkAnimation(boolean isStart)
	{
		// The background is the AnimationDrawable set in initView; the cast relies on that.
		AnimationDrawable animator = (AnimationDrawable)mivTalk.getBackground();
		if (isStart)
		{
			mivTalk.setVisibility(View.VISIBLE);
			animator.start();
		}
		else
		{
			mivTalk.setVisibility(View.GONE);
			animator.stop();
		}
	}
	
	private void showHelpAnimation(boolean isStart)
	{
		// Starting also shows a help toast; stopping is posted by showHelpPrompt's timer.
		AnimationDrawable animator = (AnimationDrawable)mivHelp.getBackground();
		if (isStart)
		{
			mivHelp.setVisibility(View.VISIBLE);
			animator.start();
			mToastShow.show(this, R.string.help_prompt);
		}
		else
		{
			mivHelp.setVisibility(View.GONE);
			animator.stop();
		}
	}
	
	
	/**
	 * The help animation runs for 2000 ms. A one-shot Timer then posts 310 so the animation is
	 * stopped on the handler's thread, and ends its own thread.
	 */
	private void showHelpPrompt()
	{
		final Timer timer = new Timer(); 
		TimerTask task = new TimerTask()
		{
			@Override
			public void run() 
			{
				mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_HELP_ANIMATION);
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
		showHelpAnimation(true);
	}
	
	private void showToolBar(boolean isShow)
	{
		// Both side bars and both zoom buttons always change visibility together.
		if (isShow)
		{
			mrlLeftbar.setVisibility(View.VISIBLE);
			mrlRightbar.setVisibility(View.VISIBLE);
			mbtnZoomIn.setVisibility(View.VISIBLE);
			mbtnZoomout.setVisibility(View.VISIBLE);
		}
		else
		{
			mrlLeftbar.setVisibility(View.GONE);
			mrlRightbar.setVisibility(View.GONE);
			mbtnZoomIn.setVisibility(View.GONE);
			mbtnZoomout.setVisibility(View.GONE);
		}
	}
	
	private void showRecordAnim(boolean isStart)
	{
		// The dot and the time text are shown or hidden together with the animation.
		AnimationDrawable animator = (AnimationDrawable)mivrecordDot.getBackground();
		if (isStart)
		{
			mtvrecordTime.setVisibility(View.VISIBLE);
			mivrecordDot.setVisibility(View.VISIBLE);
			animator.start();
		}
		else
		{
			mtvrecordTime.setVisibility(View.GONE);
			mivrecordDot.setVisibility(View.GONE);
			animator.stop();
		}
	}
	
	/**
	 * Posts a time refresh each second from a background thread for as long as mIsRecording stays
	 * true. MSG_STOP_RECORD, MSG_STOP_RECORD_FAIL and releaseResources clear that flag, and the
	 * loop ends at its next check.
	 */
	private void showRecordTime()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				while (mIsRecording)
				{
					mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_SHOW_RECORD_TIME);
					try 
					{
						sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	private void showExitDialog()
	{
		// The left button exits unless an exit already ran; the right one only closes the dialog.
		// Both listeners are set again on each show.
		mExitDialog.showAlertDialog(getText(R.string.if_exit_play).toString(),
				getText(R.string.yes).toString(),
				getText(R.string.no).toString());
		mExitDialog.setOnClickLeftHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (mIfExit == false)
				{
					exitPlayActivity();
				}
			}
		});
		mExitDialog.setOnClickRightHandler(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mExitDialog.dismissAlertDialog();
			}
		});
	}
	
	private void showFailPrompt(int stringId)
	{
		// Shared end for fatal failures: it clears the fling block, shows the message, hides the
		// progress bar and returns to the device list unless an exit already ran.
		mIsSwichDeviceProgress = false;
		mToastShow.show(this, stringId);
		mProgressBar.setLoadingWithText(false);
		mProgressBar.setVisibility(View.GONE);
		if (mIfExit == false)
		{
			exitPlayActivity();
		}
	}
	
	private void ptzMove(int direction)
	{
		// Tap moves are skipped in the household business mode, without permission, and before the
		// first frame arrives.
		if (HMEngine.getEngine().getData().mAppBusiness == HMMsgDefines.HUAMAI_INTEL_HOUSEHOLD)
		{
			return;
		}
		if (ifUserCanAccess(OPERATION_PTZ_CONTROL) == false)
		{
			return;
		}
		if (mIsPlaying == false)
		{
			return;
		}
		// Channel capacity is looked up by the live view's channel, and the command is sent to that
		// channel only if it reports PTZ support.
		int channel = mChannelIndex;
		if (HMEngine.getEngine().getData().getCurDevice().mChannelCapacity[channel].ptzSupport > 0)
		{
			HMEngine.getEngine().hm_ptzControl(channel, direction, mPTZSpeed);
		}
	}
	
	
	/**
	 * 开始监听
	 */
	private void startListen()
	{
		int channel = mChannelIndex;
		// The request is sent only when the channel reports audio support; otherwise no message
		// follows and mIsListening stays false.
		if (HMEngine.getEngine().getData().getCurDevice().mChannelCapacity[channel].audioSupport > 0)
		{
			HMDefines.OpenAudioParam param = new HMDefines.OpenAudioParam();
			param.channel = mChannelIndex;
			HMDefines.OpenAudioRes res = new HMDefines.OpenAudioRes();
			HMEngine.getEngine().hm_startAudio(param, res);
		}
	}
	
	/**
	 * 开始对讲
	 */
	private void startTalk()
	{
		int channel = mChannelIndex;
		// The talk parameters are the codec, sample rate and channel count the channel's capacity
		// reports.
		if (HMEngine.getEngine().getData().getCurDevice().mChannelCapacity[channel].talkSupport > 0)
		{
			HMDefines.ChannelCapacity capacity = HMEngine.getEngine().getData().getCurDevice().mChannelCapacity[channel];
			HMDefines.OpenTalkParam param = new HMDefines.OpenTalkParam();
			param.channel = channel;
			param.audioEncode = capacity.audioCodeType;
			param.sample = capacity.audioSample;
			param.audioChannel = capacity.audioChannel;
			HMEngine.getEngine().hm_startTalk(param);
		}
		
	}
	
	private boolean ifUserCanAccess(int operation)
	{
		// Reads the permission mask for mNodeId and tests one bit per operation: 0x2 play, 0x10
		// PTZ, 0x20 talk, 0x40 listen, 0x80 record, 0x100 capture, 0x200 arming. For example,
		// power 0x62 allows play, talk and listen but refuses record. Every refusal, including an
		// unknown operation, posts MSG_NO_RIGHT_ACCESS for a toast.
		int power = HMEngine.getEngine().hm_getDevicePower(mNodeId);
		switch (operation) 
		{
		case OPERATION_PLAY_VIDEO:
		{
			if ((power&0x2) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_TALK:
		{
			if ((power&0x20) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_LISTEN:
		{
			if ((power&0x40) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_RECORD:
		{
			if ((power&0x80) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_CAPTRUE:
		{
			if ((power&0x100) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_ARMING:
		{
			if ((power&0x200) != 0)
			{
				return true;
			}
			break;
		}
		case OPERATION_PTZ_CONTROL:
		{
			if ((power&0x10) != 0)
			{
				return true;
			}
			break;
		}
		default: break;
		}
		mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_NO_RIGHT_ACCESS);
		return false;
	}
	
	private void switchDeviceVideo(final int nodeId)
	{
		// Blocks further flings until the alarm state (132 or 232) or a failure ends the switch's
		// requests, as the opening does, so only one device login runs at a time.
		mIsSwichDeviceProgress = true;
		// Runs on a new thread: it checks the network, posts the overlay reset, and releases the
		// current playback and login before logging in to the target. The login reply then
		// restarts the open chain in mVideoHandler.
		new Thread()
		{
			@Override
			public void run() 
			{
				super.run();
				
                HMTool.checkNetworkStatus(PlayActivity.this);
				mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_PLAY_SWITCH_VIDEO);
				
				releaseResources();
				int type = HMEngine.getEngine().hm_getNodeType(nodeId);
				// A device node plays channel 0, and a channel node plays its own index on its
				// parent device. Other node types keep the previous node and channel.
				switch (type)
				{
				case 1://设备节点
				{
					mNodeId = nodeId;
					mChannelIndex = 0;
					break;
				}
				case 4://通道节点
				{
					mNodeId = HMEngine.getEngine().hm_getParentId(nodeId);
					HMDefines.ChannelInfo info = HMEngine.getEngine().hm_getChannelInfo(nodeId);
					mChannelIndex = info.index;
					break;
				}
				default: break;
				}
				HMEngine.getEngine().hm_loginWithStat(mNodeId, 
						HMEngine.getEngine().getData().mLoginServerInfo.ip,
						HMEngine.getEngine().getData().mLoginServerInfo.user);
			}
		}.start();
	}
	
	private void backtoDeviceList()
	{
		// Opens the device list and finishes this activity, so Back from the list doesn't return
		// here.
		Intent intent = new Intent();
		intent.setClass(this, ListActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showConnectPolicy()
	{
		// Policies 1, 2 and 3 each show their own toast; any other value shows none.
		int policy = HMEngine.getEngine().hm_getConnectPolicy();
		switch (policy)
		{
		case 1:
		{
			mToastShow.show(this, R.string.connect_policy_direct);
			break;
		}
		case 2:
		{
			mToastShow.show(this, R.string.connect_policy_nat);
			break;
		}
		case 3:
		{
			mToastShow.show(this, R.string.connect_policy_nvs);
			break;
		}
		default: break;
		}
	}
	
	private void openVideo()
	{
		// Uses the current channel and stream, so values changed by a switch or a stream click
		// apply. The result arrives as MSG_START_VIDEO or MSG_START_VIDEO_FAIL.
		HMDefines.OpenVideoParam param = new HMDefines.OpenVideoParam();
		param.channel = mChannelIndex;
		param.codeStream = mVideoStream;
		param.videoType = 1;
		HMDefines.OpenVideoRes res = new HMDefines.OpenVideoRes();
		HMEngine.getEngine().hm_startVideo(param, res);
	}
	
	/**
	 * 退出播放，释放播放相关资源
	 */
	private void exitPlayActivity() 
	{
		// The flag is set before anything else, so receivers firing during the exit don't start a
		// second one. The activity leaves at once, while the engine stop calls run on their own
		// thread.
		mIfExit = true;
		backtoDeviceList();
		new Thread() 
		{ 
			@Override 
			public void run() 
			{
				releaseResources();
			}
		}.start();
	}
	
	/**
	 * 释放播放相关资源
	 */
	private void releaseResources() 
	{
		// 关闭视频
		if (mIsPlaying) 
		{
			HMEngine.getEngine().jni_stopVideo();
			mIsPlaying = false;
		}
		
		// 关闭对讲
		if (mIsTalking) 
		{
			HMEngine.getEngine().jni_stopTalk();
			mIsTalking = false;
		}
		
		// 停止音频
		if (mIsListening) 
		{
			if (HMEngine.getEngine().jni_stopAudio() != 0) 
			{
				Log.e("see1000", "Stop audio fail.");
				mAudioHandler.sendEmptyMessage(HMMsgDefines.MSG_STOP_AUDIO_FAIL);
			} 
			else 
			{
				Log.i("see1000", "Stop audio success.");
				mAudioHandler.sendEmptyMessage(HMMsgDefines.MSG_STOP_AUDIO);
			}
			mIsListening = false;
		}
		
		// 停止录像
		if (mIsRecording)
		{
			if (HMEngine.getEngine().jni_stopLocalRecord() != 0) 
			{
				Log.e("see1000", "Stop local record fail.");
				mOtherHandler.sendEmptyMessage(HMMsgDefines.MSG_STOP_RECORD_FAIL);
			} 
			else 
			{
				Log.i("see1000", "Stop local record success.");
				mOtherHandler.sendEmptyMessage(HMMsgDefines.MSG_STOP_RECORD);
			}
			mIsRecording = false;
		}
		
		// 退出登录
		if (mIfLogin) 
		{
			HMEngine.getEngine().jni_logout();
			mIfLogin = false;
		}
	}

	
	private void registerSomeReceiver()
	{
		//注册来电监听
		IntentFilter callFilter = new IntentFilter();
		// Phone-state broadcasts at the highest priority end playback on a ringing call.
		callFilter.addAction("android.intent.action.PHONE_STATE");
		callFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mCallReceiver, callFilter);
		//注册屏幕监听
		IntentFilter screenFilter = new IntentFilter();
		// Only screen-off acts; screen-on is logged.
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, screenFilter);
		//注册系统按键监听
		IntentFilter intentFilter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mKeyEventReceiver, intentFilter);
	}
	
	private void unregisterSomeReceiver()
	{
		// Each receiver was registered once in registerSomeReceiver, and each is unregistered once
		// here.
		unregisterReceiver(mCallReceiver);
		unregisterReceiver(mScreenReceiver);
		unregisterReceiver(mKeyEventReceiver);
	}
	
	//来电广播
	public class CallReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("android.intent.action.PHONE_STATE"))
			{
				// The call state is read from TelephonyManager, not from the intent. Only ringing
				// ends playback; idle and off-hook are just logged.
				TelephonyManager telephony = (TelephonyManager)context.
					getSystemService(Context.TELEPHONY_SERVICE);	
				int state = telephony.getCallState();	 
				switch(state)
				{
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i("see1000", "Hang up call.");
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i("see1000", "Coming call.");
					if (mIfExit == false)
					{
						exitPlayActivity();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("see1000", "In call.");
					break;
				default:
					break;
				}
			}
		}
	} 
	
	//屏幕关闭或开启监听
	public class ScreenReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action))
			{
				Log.i("see1000", "Screen is on...");
			} 
			else if (Intent.ACTION_SCREEN_OFF.equals(action))
			{
				Log.i("see1000", "Screen is off...");
				// Playback is not kept running with the screen off: the exit runs unless one
				// already has.
				if (mIfExit == false)
				{
					exitPlayActivity();
				}
			}
		}
	} 
	
	//处理系统按键的监听
	public class KeyEventReceiver extends BroadcastReceiver 
	{
		final static String SYSTEM_REASON = "reason";
		final static String SYSTEM_HOME_KEY = "homekey";
		final static String SYSTEM_RECENT_APPS = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				// A null reason or "recentapps" does nothing; only "homekey" ends playback.
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(reason != null) 
				{
					if(reason.equals(SYSTEM_HOME_KEY))
					{
						// home key pressed
						if (mIfExit == false)
						{
							exitPlayActivity();
						}
					}
					else if(reason.equals(SYSTEM_RECENT_APPS))
					{
						// 最近任务键，不做处理
					}
				}
			}
		}
	};
	
	/**
	 * Flings switch devices and taps steer or toggle the toolbars. Both return true to consume the
	 * gesture.
	 */
	private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) 
		{
			// A switch or open is still running, so the fling is consumed without action.
			if (mIsSwichDeviceProgress)
			{
				return true;
			}
            
			// While zoomed, flings only log.
			if (scale != unzoomedScale)
			{
				Log.d("scale","视频为缩放状态，不能切频");
			}
			else
			{
				//向左滑，切到下一个在线设备
	            if (e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > X_MOVE_SPEED)
	            {
	            	int nodeId = HMEngine.getEngine().getData().mNodeMgr.getNextOnlineNode();
	            	if (nodeId != -1)
	            	{
	            		switchDeviceVideo(nodeId);
	            	}
	            }//向右滑，切到上一个在线设备
	            else if (e1.getX() - e2.getX() < -150 && velocityX > X_MOVE_SPEED) 
	            {
	            	int nodeId = HMEngine.getEngine().getData().mNodeMgr.getPreOnlineNode();
	            	if (nodeId != -1)
	            	{
	            		switchDeviceVideo(nodeId);
	            	}	
	            }
			}	
            
	        return true;  
		}
		
		@Override
	    public boolean onSingleTapUp(MotionEvent e) 
		{
			// Taps that HMTool treats as a fast double click are dropped, but still consumed.
			if (!HMTool.isFastDoubleClick())
		     {
		        int x = (int) e.getX();
		        int y = (int) e.getY();
		        switch(getTapRegion(x, y))
				{
				// Region codes from getTapRegion are not the PTZ direction codes. The lower region
				// sends 3 and the left region sends 2.
				case 1://上方区域
				{
					ptzMove(1);
					break;
				}
				case 2://下方区域
				{
					ptzMove(3);
					break;
				}
				case 3://左侧区域
				{
					ptzMove(2);
					break;
				}
				case 4://右侧区域
				{
					ptzMove(4);
					break;
				}
				case 5://显示工具条
				{
					// A tap on the center cell flips toolbar visibility; the change is applied by
					// mUIHandler.
					if (mIfShowBar) 
					{
						mIfShowBar = false;
					} 
					else 
					{
						mIfShowBar = true;
					}
					mUIHandler.sendEmptyMessage(HMMsgDefines.MSG_SET_TOOLBAR);
					break;
				}
				default:break;
				}
				
		     }
	        return true;
        }
	};
	


}
