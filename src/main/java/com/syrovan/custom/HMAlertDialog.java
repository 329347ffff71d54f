/*
 * Shows a two-button alert dialog with a custom layout, built once per instance and reused.
 * showAlertDialog creates the AlertDialog on first use, shows it, then replaces its window content
 * and looks up the title and both buttons. The click setters act on those buttons, so they must
 * run after showAlertDialog.
 */
package com.syrovan.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syrovan.engine.HMBaseActivity;
import com.almefen.client.R;

public class HMAlertDialog {

	private Activity mContext = null;

	private TextView mtvTitle = null;
	private Button mbtLeft = null;
	private Button mbtRight = null;

	private AlertDialog mAlertDialog = null;
	private Window mWindow = null;


	public HMAlertDialog(Activity context) {
		mContext = context;
	}
	public HMAlertDialog(HMBaseActivity context) {
		mContext = context;
	}

	public void showAlertDialog(String title, String leftName, String rightName) {
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(mContext).create();
		}
		// The dialog is shown before setContentView so the custom layout replaces the content
		// AlertDialog installs when it is first shown.
		mAlertDialog.show();
		
		if (mWindow ==  null) {
			mWindow = mAlertDialog.getWindow();
		}
		mWindow.setContentView(R.layout.hm_alert_dialog);

		// Each call re-inflates the layout, so listeners set on the earlier buttons are lost and
		// must be set again.
		mtvTitle = (TextView) mWindow.findViewById(R.id.tv_alert_title);
		mbtLeft = (Button) mWindow.findViewById(R.id.bt_alert_left);
		mbtRight = (Button) mWindow.findViewById(R.id.bt_alert_right);

		mtvTitle.setText(title);
		mbtLeft.setText(leftName);
		mbtRight.setText(rightName);

	}
	
	public void dismissAlertDialog(){
		if (mAlertDialog !=  null){
			mAlertDialog.dismiss();
		}
	}
	
	public boolean isShowing(){
		return mAlertDialog != null?mAlertDialog.isShowing():false;
	}

	public void setOnClickLeftHandler(View.OnClickListener l) {
		mbtLeft.setOnClickListener(l);
	}

	public void setOnClickRightHandler(View.OnClickListener l) {
		mbtRight.setOnClickListener(l);
	}

}
