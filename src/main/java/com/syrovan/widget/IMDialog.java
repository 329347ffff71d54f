/*
 * Wraps an Android Dialog around a shared frame layout with an icon, a title, message text or
 * custom content, and OK/Cancel buttons. Every public constructor funnels into the private
 * View-taking constructor. That constructor inflates the frame, looks up its child views and
 * applies the given parts through the setters. Callers then configure buttons and listeners and
 * call show, which attaches the frame as the dialog's content. dismiss and onDestroy tear it down.
 */
package com.syrovan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovan.trafficstat.MyApplication;
import com.almefen.client.R;

public class IMDialog {
	private Activity parentActivity;
	private Dialog mDialog;
	
	private View ContentView;
	private ImageView ivIcon;
	private TextView tvTitle;
	private RelativeLayout titleRl;

	private TextView tvMessage;
	private RelativeLayout rlCoustomContent;

	private RelativeLayout rlButtonsbg;
	private LinearLayout llButtons;
	private Button ivOK, ivCancel;

	/**
	 * mDialog is assigned on both constructor paths, so these two identical checks delegate
	 * without a null test.
	 */
	public boolean isShowing() {
		return mDialog.isShowing();
	}
	
	public boolean isDialogShowing() {
		return mDialog.isShowing();
	}
	
	/**
	 * The all-null arguments resolve to the View-taking private constructor, giving an empty
	 * frame.
	 */
	public IMDialog(Activity parentActivity) {
		this(parentActivity, 0, null, null, null);
	}
	
	public IMDialog(Activity parentActivity, String title, int coustomView) {
		this(parentActivity, 0, title, coustomView);
	}
	
	public IMDialog(Activity parentActivity, String title,  View coustomView) {
		this(parentActivity, 0, title, coustomView);
	}
	
	public IMDialog(Activity parentActivity, String title, String message) {
		this(parentActivity, 0, title, message, null);
	}

	public IMDialog(Activity parentActivity, int resIcon, String title, View coustomView) {
		this(parentActivity, resIcon, title, null, coustomView);
	}
	
	public IMDialog(Activity parentActivity, int resIcon, String title, int layoutid) {
		this(parentActivity, resIcon, title, null, layoutid);
	}
	
	public IMDialog(Activity parentActivity, int resIcon, String title, String message) {
		this(parentActivity, resIcon, title, message, null);
	}

	/**
	 * Inflates the layout with no parent so the View-taking constructor can add it to the custom
	 * area.
	 */
	private IMDialog(Activity parentActivity, int resIcon, String title, String message, int layoutid) {
		this(parentActivity, resIcon, title, message, View.inflate(parentActivity, layoutid, null));
	}
	
	/**
	 * Each setter ignores null or zero arguments, so unused parts keep the frame layout's
	 * defaults.
	 */
	private IMDialog(Activity parentActivity, int resIcon, String title, String message, View coustomView) {
		try {
			this.parentActivity = parentActivity;

			mDialog = new Dialog(this.parentActivity, R.style.Dialog);
			ContentView = View.inflate(this.parentActivity, R.layout.im_dialog_frame, null);

			ivIcon = (ImageView) ContentView.findViewById(R.id.IMDialog_icon);
			tvTitle = (TextView) ContentView.findViewById(R.id.IMDialog_title);
			titleRl = (RelativeLayout)ContentView.findViewById(R.id.IMDialog_title_ly);
			tvMessage = (TextView) ContentView.findViewById(R.id.IMDialog_content_message);
			rlCoustomContent = (RelativeLayout) ContentView.findViewById(R.id.IMDialog_content_coustom);

			rlButtonsbg = (RelativeLayout) ContentView.findViewById(R.id.IMDialog_buttons_bg);
			llButtons = (LinearLayout) ContentView.findViewById(R.id.IMDialog_buttons);
			ivOK = (Button) ContentView.findViewById(R.id.IMDialog_buttons_OK);
			ivCancel = (Button) ContentView.findViewById(R.id.IMDialog_buttons_Cancel);
			
			setIcon(resIcon);
			setTitle(title);
			setMessage(message);
			setCoustomView(coustomView);
		} catch (Exception e) {
			this.parentActivity = parentActivity;
			mDialog = new Dialog(this.parentActivity, R.style.Dialog);
			e.printStackTrace();
		}
	}

	/**
	 * Zero means no icon, which keeps whatever the frame layout shows.
	 */
	public void setIcon(int resIcon) {
		if (resIcon != 0 && ivIcon != null) {
			ivIcon.setImageResource(resIcon);
		}
	}

	public void setTitle(String title) {
		if (title != null && tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	/**
	 * Showing a message makes the text view visible; a later custom view hides it again.
	 */
	public void setMessage(String spanMessage) {
		if (spanMessage != null && tvMessage != null) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(spanMessage);
		}
	}

	public void setMessage(Spanned spanMessage) {
		if (spanMessage != null && tvMessage != null) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(spanMessage);
		}
	}

	/**
	 * Appends the inflated layout without clearing earlier custom views, unlike the View overload.
	 */
	public void setCoustomView(int layout) {
		if (tvMessage != null && rlCoustomContent != null) {
			tvMessage.setVisibility(View.GONE);
			rlCoustomContent.addView(View.inflate(parentActivity, layout, null));
		}
	}

	/**
	 * Replaces any earlier custom content and hides the message text.
	 */
	public void setCoustomView(View view) {
		if (view != null && tvMessage != null && rlCoustomContent != null) {
			tvMessage.setVisibility(View.GONE);
			rlCoustomContent.removeAllViews();
			rlCoustomContent.addView(view);
		}
	}

	public ViewGroup getrlCoustomContent(){
		return rlCoustomContent;
	}

	public void hideTitle() {
		if (titleRl != null) {
			titleRl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reveals the button row, its background and the OK button, then sets the click listener.
	 */
	public void setPositiveButton(View.OnClickListener listener) {
		if (llButtons != null && ivOK != null && rlButtonsbg != null) {
			llButtons.setVisibility(View.VISIBLE);
			// A non-positive density falls back to 1 so the padding stays positive.
			float density = MyApplication.mContext.getResources().getDisplayMetrics().density;
			if (density <= 0) {
				density = 1;
			}
			// Reserves 60 dp below the custom content; at density 1.5 that is 90 pixels.
			rlCoustomContent.setPadding(0, 0, 0, (int)(60 * density));
			rlButtonsbg.setVisibility(View.VISIBLE);
			ivOK.setVisibility(View.VISIBLE);
			ivOK.setOnClickListener(listener);
		}
	}
	
	public void setPositiveButtonText(String Text) {
		if (ivOK != null) {
			ivOK.setText(Text);
		}
	}

	/**
	 * Mirrors setPositiveButton for the Cancel button and applies the same 60 dp bottom padding.
	 */
	public void setNegativeButton(View.OnClickListener listener) {
		if (llButtons != null && ivOK != null && rlButtonsbg != null) {
			float density = MyApplication.mContext.getResources().getDisplayMetrics().density;
			if (density <= 0) {
				density = 1;
			}
			rlCoustomContent.setPadding(0, 0, 0, (int)(60 * density));
			rlButtonsbg.setVisibility(View.VISIBLE);
			llButtons.setVisibility(View.VISIBLE);
			ivCancel.setVisibility(View.VISIBLE);
			ivCancel.setOnClickListener(listener);
		}
	}
	
	public void setNegativeButtonText(String Text) {
		if (ivOK != null) {
			ivCancel.setText(Text);
		}
	}
	
	/**
	 * The frame is attached on every call, and a dialog that is already showing is not shown
	 * twice.
	 */
	public void show() {
		if (mDialog != null && ContentView != null) {
			mDialog.setContentView(ContentView);
			if(!mDialog.isShowing()){
				mDialog.show();
			}
		}
	}
	/**
	 * Dismissing only while showing makes repeated calls no-ops.
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDialog.setOnDismissListener(listener);
	}
	
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		mDialog.setOnKeyListener(listener);
	}
	
	public void setCancelable(boolean flag) {
		if (mDialog != null) {
			mDialog.setCancelable(flag);
		}
	}
	

	/**
	 * Clears the frame's children; the cast requires the root of im_dialog_frame to be a
	 * RelativeLayout.
	 */
	public void onDestroy() {
		if (ContentView != null) 
			((RelativeLayout)ContentView).removeAllViews();
	}

	/**
	 * Disabling keeps the button visible but stops it from responding to clicks.
	 */
	public void setPositiveButtonEnable(boolean enable){
		if (ivOK != null){
			ivOK.setEnabled(enable);
		}
	}
	public void setNegativeButtonEnable(boolean enable){
		if (ivCancel != null){
			ivCancel.setEnabled(enable);
		}
	}
}
