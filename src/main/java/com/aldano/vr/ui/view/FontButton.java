/*
 * A Button that reads a font path from the FontTextView styleable and applies the app-wide
 * typeface from RT.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.aldano.vr.R;
import com.aldano.vr.RT;

public class FontButton extends Button {

	private String         fontAssetsPath;
	private Context mContext;

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		fontAssetsPath = a.getString(0);
		a.recycle();

		// Skipped when drawn in the layout editor, so a preview there keeps the default typeface.
		if (!isInEditMode()) {
			setFontAssetsPath(fontAssetsPath);
		}
	}

	/**
	 * The path is stored, but the typeface applied always comes from RT.getTypeFace().
	 */
	public void setFontAssetsPath(String fontAssetsPath) {
		this.fontAssetsPath = fontAssetsPath;
		Typeface typeface = RT.getTypeFace();
		setTypeface(typeface);
	}
}
