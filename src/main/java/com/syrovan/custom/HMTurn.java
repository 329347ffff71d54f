/*
 * Volume control driven by horizontal drags on a slider image. The touch listener moves the volume
 * between 1 and 10, one step per 30 pixels of drag. It then starts a background thread that queues
 * delayed messages to mHandler, which flips the slider picture back and forth and finally shows
 * the volume picture. Lifting the finger notifies the OnTurnListener.
 */
package com.syrovan.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almefen.client.R;

public class HMTurn extends RelativeLayout {

	private static final int MSG_TURN_RIGHT = 2;
	private static final int MSG_TURN_LEFT = 1;
	private static final int MSG_SET_VOLUME_PIC = 20;

	private static final int MAX_VOLUME = 10;
	private static final int MIN_STEP_DISTANCE = 30;
	private static final int MAX_TURN_TIMES = 5;

	private ImageView mivSlider = null;
	private ImageView mivVolume = null;

	/**
	 * Index into mVolumeList, whose 11 entries cover 0 to 10; drags keep it within 1 to 10, while
	 * setVolume stores the value as given.
	 */
	private int mVolume = 1;

	private float mXStart = 0;
	private float mXEnd = 0;

	private int[] mVolumeList = {R.drawable.hm_volume_0, R.drawable.hm_volume_1,
								 R.drawable.hm_volume_2,R.drawable.hm_volume_3,
								 R.drawable.hm_volume_4, R.drawable.hm_volume_5,
								 R.drawable.hm_volume_6, R.drawable.hm_volume_7,
								 R.drawable.hm_volume_8, R.drawable.hm_volume_9,
								 R.drawable.hm_volume_10};

	private OnTurnListener mTurnListener = null;


	public HMTurn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hm_turn, this, true);

		mivVolume = (ImageView) findViewById(R.id.hm_iv_volume_state);
		mivSlider = (ImageView) findViewById(R.id.hm_iv_slider);

		// Horizontal drags on the slider change the volume step by step
		mivSlider.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					mXStart = event.getX();
					break;

				case MotionEvent.ACTION_MOVE:
					mXEnd = event.getX();
					// Example: down at x 100 and a move to 135 give one step up and reset the
					// start to 135; a move to 160 is only 25 away and changes nothing.
					if (Math.abs(mXStart - mXEnd) >= MIN_STEP_DISTANCE) {
						if (mXStart > mXEnd) {
							mVolume--;
							mVolume = mVolume < 1?1:mVolume;
						}
						else {
							mVolume++;
							mVolume = mVolume <= MAX_VOLUME?mVolume:MAX_VOLUME;
						}
						mXStart = mXEnd;

						showTurnAnimation();
					}

					break;

				case MotionEvent.ACTION_UP:
					mXEnd = event.getX();
					// A listener must have been set with setOnTurnListen before the first finger
					// lift.
					mTurnListener.onTurn();
					break;

				default:break;
				}

				// Returning true consumes the whole gesture so MOVE and UP events keep arriving.
				return true;
			}

		});

	}

	private void showTurnAnimation() {
		new Thread() {

			@Override
			public void run() {
				int times = MAX_TURN_TIMES;
				long delay = 0;
				// Runs 5 times: ten slider frames alternating left and right, 50 ms apart so that
				// each is drawn, then the volume picture.
				do {
					// The delays run 50, 100 ... 500 ms, so the volume picture follows at 550 ms.
					mHandler.sendEmptyMessageDelayed(MSG_TURN_LEFT, delay += 50);
					mHandler.sendEmptyMessageDelayed(MSG_TURN_RIGHT, delay += 50);
				} while (--times != 0);

				mHandler.sendEmptyMessageDelayed(MSG_SET_VOLUME_PIC, delay += 50);
			}
		}.start();
	}

    /**
     * Created during construction, so its messages are handled on the thread that built the view.
     */
    private Handler mHandler = new Handler() {

    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TURN_LEFT:

				mivSlider.setImageResource(R.drawable.hm_slider_1);
				break;

			case MSG_TURN_RIGHT:
				mivSlider.setImageResource(R.drawable.hm_slider_2);
				break;

			case MSG_SET_VOLUME_PIC:
				// Reads mVolume when handled, so it shows the latest value, not the one at the
				// step that queued it.
				mivVolume.setImageResource(mVolumeList[mVolume]);
				break;

			default:break;
			}
        }
    };

    public void setVolume(int volume){
    	mVolume = volume;
    	mHandler.sendEmptyMessage(MSG_SET_VOLUME_PIC);
    }

    public int getVolume() {
    	return this.mVolume;
    }

    public void setOnTurnListen(OnTurnListener l) {
    	this.mTurnListener = l;
    }

    public interface OnTurnListener{
		public void onTurn();
	}
}
