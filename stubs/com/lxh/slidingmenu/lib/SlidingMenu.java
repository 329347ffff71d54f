// Stand-in for the SlidingMenu library in com.lxh.slidingmenu.lib (not served by any registry): a menu
// behind the activity's content that slides into view when the content moves aside.
package com.lxh.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that holds two full-size layers: the inflated menu behind, hidden until toggled,
 * and the activity's content above. toggle slides the content layer by translationX over 250 ms
 * and fades the menu by the fade degree. Touches are intercepted so that a tap on the moved
 * content closes the menu and a rightward swipe opens it. The mode setters keep no state.
 */
public class SlidingMenu extends FrameLayout {
	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private boolean mShowing = false;
	private boolean mTapToClose = false;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// Only the full screen touch mode (1) exists here.
	public void setTouchModeAbove(int mode) {
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu takes the width that the moved content leaves free.
		mBehind.setPadding(0, 0, mBehindOffset, 0);
	}

	// Only the left menu (mode 0) exists here.
	public void setMode(int mode) {
	}

	// Only the content style (1) exists here: the activity's content view moves into the sliding layer.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		mAbove.addView(content);
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		contentParent.addView(this);
	}

	public void setMenu(int res) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mBehind, true);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		mShowing = !mShowing;
		mBehind.setVisibility(VISIBLE);
		float end = mShowing ? getWidth() - mBehindOffset : 0;
		ValueAnimator anim = ValueAnimator.ofFloat(mAbove.getTranslationX(), end).setDuration(250);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float x = (Float) animation.getAnimatedValue();
				mAbove.setTranslationX(x);
				mBehind.setAlpha(1 - mFadeDegree * (1 - Math.abs(x) / Math.max(1, getWidth() - mBehindOffset)));
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mShowing)
					mBehind.setVisibility(INVISIBLE);
			}
		});
		anim.start();
	}

	// A tap on the moved content closes the menu; a swipe to the right opens it, from anywhere.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			float x = mDownX - mAbove.getTranslationX();
			mTapToClose = mShowing && x >= 0 && x <= getWidth();
			return mTapToClose;
		case MotionEvent.ACTION_MOVE:
			if (!mShowing && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				toggle();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTapToClose) {
			mTapToClose = false;
			toggle();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			onInterceptTouchEvent(ev);
		}
		return true;
	}
}
