/*
 * Compound control that inflates a layout holding a background button, an icon and a text label,
 * and shows one of two icon/text pairs read from XML attributes. Click, long-click and touch
 * listeners and clickability are passed to the inner button, not to the layout itself. The XML
 * constructor shows the default pair at start, and changControlStatus switches between the default
 * and the changed pair.
 */
package com.syrovan.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.client.R;

public class HMVideoControl extends RelativeLayout
{
    private ImageButton mButton = null;
    private ImageView mIcon = null;
    private TextView mText = null;

    private Drawable mBgDrawable = null;
    private Drawable mBgChangedDrawable = null;
    private String mTextString = null;
    private String mTextChangedString = null;

    /**
     * This constructor inflates no layout, so the button, icon and text fields stay null; only the
     * attribute-set constructor builds the child views.
     */
    public HMVideoControl(Context context)
    {
        super(context);
    }

    public HMVideoControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.hm_pu_control, this, true);

        mButton = (ImageButton) findViewById(R.id.iv_hm_pu_bg);
        mIcon = (ImageView) findViewById(R.id.iv_hm_pu_icon);
        mText = (TextView) findViewById(R.id.tv_hm_pu_text);

        // Indices 0 to 3 follow the attribute order of the HMVideoControl styleable: default icon,
        // changed icon, default text, changed text. Any attribute left out of the XML reads as
        // null.
        TypedArray mAttributesArray = context.obtainStyledAttributes(attrs, R.styleable.HMVideoControl);
        mBgDrawable = mAttributesArray.getDrawable(0);
        mBgChangedDrawable = mAttributesArray.getDrawable(1);

        if (mBgDrawable != null) {
            mIcon.setImageDrawable(mBgDrawable);
        }

        mTextString = mAttributesArray.getString(2);
        mTextChangedString = mAttributesArray.getString(3);

        if (mTextString != null) {
            mText.setText(mTextString);
        }

        // The drawables and strings have already been copied into fields, so the array can be
        // returned to the pool here.
        mAttributesArray.recycle();
    }

    public void setOnClickHandler(View.OnClickListener listener)
    {
        mButton.setOnClickListener(listener);
    }

    public void setOnLongClickHandler(View.OnLongClickListener listener)
    {
        mButton.setOnLongClickListener(listener);
    }

    public void setOnTouchHandler(View.OnTouchListener listener)
    {
        mButton.setOnTouchListener(listener);
    }

    @Override
    public void setClickable(boolean isClickable)
    {
        mButton.setClickable(isClickable);
    }

    /**
     * True shows the default icon and text, false the changed ones. A side whose attribute was
     * null keeps whatever is currently shown, so with no changed text set, passing false changes
     * only the icon.
     */
    public void changControlStatus(boolean isDefault)
    {
        if (isDefault) {
            if (mBgDrawable != null) {
                mIcon.setImageDrawable(mBgDrawable);
            }
            if (mTextString != null) {
                mText.setText(mTextString);
            }
        } else {
            if (mBgChangedDrawable != null) {
                mIcon.setImageDrawable(mBgChangedDrawable);
            }
            if (mTextChangedString != null) {
                mText.setText(mTextChangedString);
            }
        }
    }
}
