/*
 * Compound view pairing an image button with an image view, both from the hm_image_button layout
 * and given drawables from XML attributes; only clicks on the button part reach the handler.
 */
package com.syrovan.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almefen.client.R;

public class HMImageButton extends RelativeLayout {

	private ImageButton mib = null;
	private ImageView mivText = null;

	public HMImageButton(Context context) {
		super(context);
	}

	public HMImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor inflates the children; after the one-argument constructor both
		// fields stay null and setOnClickHandler cannot be used.
		LayoutInflater.from(context).inflate(R.layout.hm_image_button, this, true);

		mib = (ImageButton) findViewById(R.id.ib_hm_ib_bg);
		mivText = (ImageView) findViewById(R.id.iv_hm_ib_bg);

		TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.HMImageButton);
		// Index 1 of the styleable feeds the button and index 0 the image view; an absent
		// attribute yields null, which keeps the layout's own drawable.
		Drawable imgBgDrawable = mAttributesArray.getDrawable(1);
		Drawable imgDrawable = mAttributesArray.getDrawable(0);

		if (imgDrawable != null) {
			mivText.setImageDrawable(imgDrawable);
		}

		if (imgBgDrawable != null) {
			mib.setImageDrawable(imgBgDrawable);
		}

		mAttributesArray.recycle();
	}

	public void setOnClickHandler(OnClickListener l) {
		mib.setOnClickListener(l);
	}
}
