/*
 * Text field with a clear button, inflated from hm_input and given a hint and a background from
 * XML attributes. Clicking the clear button empties the text, which fires the watcher and hides
 * the button again, while typing shows it. The public methods forward to the inner EditText.
 */
package com.syrovan.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.almefen.client.R;

public class HMInput extends RelativeLayout {

	private EditText mText = null;
	private ImageButton mClear = null;

	public HMInput(Context context) {
		super(context);

	}

	public HMInput(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor inflates the layout; the one-argument form leaves both children
		// null, so every public method needs this one.
		LayoutInflater.from(context).inflate(R.layout.hm_input, this, true);

		mText = (EditText) findViewById(R.id.et_hm_input);
		mClear = (ImageButton) findViewById(R.id.ib_hm_clear);

		TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.HMInput);

		// Index 0 is the hint string and index 1 the background drawable; both are read before
		// recycle returns the array.
		String hint = mAttributesArray.getString(0);
		Drawable imgDrawable = mAttributesArray.getDrawable(1);

		mText.setHint(hint);

		if (imgDrawable != null) {
			mText.setBackgroundDrawable(imgDrawable);
		}

		mAttributesArray.recycle();

		mClear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Setting empty text triggers afterTextChanged with length 0, which hides this
				// button.
				mText.setText("");
			}

		});

		// Show the clear button only while there is text
		mText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					// The button's own visibility is checked, not isShown(), which is false while an
					// ancestor is hidden. Until the first edit, it comes from the layout.
					if (mClear.getVisibility() == View.VISIBLE) {
						mClear.setVisibility(View.GONE);
					}
				}
				else {
					if (mClear.getVisibility() != View.VISIBLE) {
						mClear.setVisibility(View.VISIBLE);
					}
				}
			}

		});

	}

	public void setInputType(int typeCode) {
		mText.setInputType(typeCode);
	}

	public String getText() {
		return mText.getText().toString();
	}

	public void setText(String txt) {
		mText.setText(txt);
	}

	public void setLayoutAdaption(int w, int h) {
		// New RelativeLayout params carry no layout rules, so any positioning from the XML is
		// dropped; w and h may be pixel sizes or MATCH_PARENT / WRAP_CONTENT.
		mText.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
	}

	public void setHint(String hint) {
		mText.setHint(hint);
	}
}
