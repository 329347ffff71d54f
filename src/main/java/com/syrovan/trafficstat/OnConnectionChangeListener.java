/*
 * One callback that receives a Context and two strings naming the network's access and its
 * subtype.
 */
package com.syrovan.trafficstat;

import android.content.Context;

/**
 * Told by ConnectionChangeReceiver when the connected network's type or subtype changes.
 */
public interface OnConnectionChangeListener {

	void onConnectionChange(Context context, String access, String access_subType);
}
