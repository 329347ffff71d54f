/*
 * Keeps the first Toast it creates and, on later calls, only swaps its text before showing it
 * again.
 */
package com.syrovan.client;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast, so a new message replaces the one on screen.
 */
public class ToastShow {

	private Toast mToast = null;

	public void show(Context context, int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
}
