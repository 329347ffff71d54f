/*
 * Modal loading dialog with a spinning image, a status line and an optional progress label.
 * showLoadingAnimation creates the ProgressDialog if needed, swaps in the hm_loading layout and
 * starts the animation; clearLoadingAnimation stops it and drops the dialog so the next show
 * builds a fresh one. setProgress only posts a message to the activity's UI handler, while
 * setProgressText writes the views directly and needs showLoadingAnimation to have run first.
 */
package com.syrovan.custom;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovan.engine.HMBaseActivity;
import com.syrovan.engine.HMMsgDefines;
import com.almefen.client.R;

public class HMLoading {

	private ProgressDialog mLoadingDlg = null;
	private HMBaseActivity mContext = null;
	private ImageView mivLoading = null;
	private Animation mLoadingAni = null;
	private TextView mtvProgress = null;
	private TextView mtvStatus = null;

	private boolean mIsShowText = false;
	private boolean mIsShowLoading = false;

	public HMLoading(HMBaseActivity context, boolean isShowText) {
		mContext = context;
		mIsShowText = isShowText;
	}

	public void showLoadingAnimation() {
		if (mLoadingDlg == null) {
			mLoadingDlg = new ProgressDialog(mContext);
		}
		// Touches outside the dialog do not close it; this call does not affect the back key.
		mLoadingDlg.setCanceledOnTouchOutside(false);
		mLoadingDlg.show();

		mLoadingDlg.setContentView(R.layout.hm_loading);

		mivLoading = (ImageView) mLoadingDlg.findViewById(R.id.loading_pic);
		mtvProgress = (TextView) mLoadingDlg.findViewById(R.id.loading_progress_text);
		mtvStatus = (TextView) mLoadingDlg.findViewById(R.id.loading_text);
		mLoadingAni = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		LinearInterpolator lin = new LinearInterpolator();
		mLoadingAni.setInterpolator(lin);
		mivLoading.startAnimation(mLoadingAni);

		// The progress label is only ever made visible here; with the flag off it keeps the
		// visibility set in the layout.
		if(mIsShowText){
			mtvProgress.setVisibility(View.VISIBLE);
		}

		mIsShowLoading = true;
	}

	public void clearLoadingAnimation() {
		if (mivLoading != null) {
			mivLoading.clearAnimation();
			mivLoading = null;
		}

		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
			mLoadingDlg = null;
		}
		mIsShowLoading = false;
	}

	public void setLoadingWithText(boolean isShow) {
		// Takes effect at the next showLoadingAnimation, not on a dialog already shown.
		mIsShowText = isShow;
	}

	public boolean isShowLoading() {
		return mIsShowLoading;
	}

	// Posts the progress to the activity's UI handler
	public void setProgress(int progress, int stringId) {
		// sendMessage can be called from any thread; the values travel in arg1 and arg2.
		Message msg = new Message();
		msg.what = HMMsgDefines.MSG_LOADING_TEXT;
		msg.arg1 = progress;
		msg.arg2 = stringId;
		mContext.mUIHandler.sendMessage(msg);
	}

	public void setProgressText(int progress, int stringId) {
		// Only multiples of ten from 0 to 100 are handled, each mapped to its own loading_N label
		// (30 gives loading_3); any other value leaves both texts unchanged, including the status.
		switch (progress) {
			case 0:
				mtvProgress.setText(R.string.loading_0);
				mtvStatus.setText(stringId);
				break;

			case 10:
				mtvProgress.setText(R.string.loading_1);
				mtvStatus.setText(stringId);
				break;

			case 20:
				mtvProgress.setText(R.string.loading_2);
				mtvStatus.setText(stringId);
				break;

			case 30:
				mtvProgress.setText(R.string.loading_3);
				mtvStatus.setText(stringId);
				break;

			case 40:
				mtvProgress.setText(R.string.loading_4);
				mtvStatus.setText(stringId);
				break;

			case 50:
				mtvProgress.setText(R.string.loading_5);
				mtvStatus.setText(stringId);
				break;

			case 60:
				mtvProgress.setText(R.string.loading_6);
				mtvStatus.setText(stringId);
				break;

			case 70:
				mtvProgress.setText(R.string.loading_7);
				mtvStatus.setText(stringId);
				break;

			case 80:
				mtvProgress.setText(R.string.loading_8);
				mtvStatus.setText(stringId);
				break;

			case 90:
				mtvProgress.setText(R.string.loading_9);
				mtvStatus.setText(stringId);
				break;

			case 100:
				mtvProgress.setText(R.string.loading_10);
				mtvStatus.setText(stringId);
				break;

			default:
				break;
		}
	}
}
