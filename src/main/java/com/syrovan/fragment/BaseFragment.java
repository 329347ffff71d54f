/*
 * Stores the context given to onAttach in a field subclasses can use; it is null before the first
 * attach.
 */
package com.syrovan.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: keeps the host's context once attached.
 */
public class BaseFragment extends Fragment {

	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
}
