package com.cytavex.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.hss.HSSLog;

public class LgySubtitle {

	private int mId;
	private String mText;
	private double mStart;
	private long mDuration;
	
	/**
	 * Margins and extents are fractions of the container size. Defaults copy the static values at
	 * construction, so changing the statics later affects only new subtitles.
	 */
	private double mLeftMargin = sDefaultLeftMargin;
	private double mTopMargin = sDefaultTopMargin;
	private double mVerticalExtent = sDefaultVerticalExtent;
	private double mHorizontalExtent = sDefaultHorizontalExtent;
	private int mVerticalAlignment = sDefaultVerticalAlignment;
	private int mHorizontalAlignment = sDefaultHorizontalAlignment;
	private int mColor = LgySubtitle.sDefaultColor;
	private Bitmap mBitmap;
	private int mBackgroundColor = LgySubtitle.sDefaultBackgroundColor;
	private float mTextSize = LgySubtitle.sDefaultTextSize;
	private int mTextAlignment = LgySubtitle.sDefaultTextGravity;
	
	private View mView;
	
	public static double sDefaultLeftMargin = 0.1;
	public static double sDefaultTopMargin = 0.7;
	public static double sDefaultVerticalExtent = 0.3;
	public static double sDefaultHorizontalExtent = 0.8;
	public static int sDefaultVerticalAlignment = Gravity.BOTTOM;
	public static int sDefaultHorizontalAlignment = Gravity.CENTER;
	public static int sDefaultColor = Color.WHITE;
	public static int sDefaultBackgroundColor = Color.TRANSPARENT;
	public static float sDefaultTextSize = 0.67f;  // 10/15.
	public static int sDefaultTextGravity = Gravity.CENTER;

	private FrameLayout mContainer;
	
	
	/**
	 * Create a subtitle.
	 * 
	 * @param id identifier
	 * @param text displayed text or html
	 * @param start start time
	 */
	public LgySubtitle(int id, String text, double start) {
		mId = id;
		mText = text;
		mStart = start;
	}
	
	
	/**
	 * Create a subtitle.
	 * 
	 * @param id identifier
	 * @param start start time
	 */
	public LgySubtitle(int id, double start) {
		mId = id;
		mStart = start;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}
	
	public double getStartTime() {
		return mStart;
	}
	
	
	public long getDuration() {
		return mDuration;
	}
	
	
	public void setDuration(long duration) {
		mDuration = duration;
	}


	public double getLeftMargin() {
		return mLeftMargin;
	}

	public void setLeftMargin(double leftMargin) {
		mLeftMargin = leftMargin;
	}

	public double getTopMargin() {
		return mTopMargin;
	}

	public void setTopMargin(double topMargin) {
		mTopMargin = topMargin;
	}

	
	/**
	 * The bottom margin is relative to the top margin and the height (vertical extent) 
	 */
	public double getVerticalExtent() {
		return mVerticalExtent;
	}
	
	
	/**
	 * The bottom margin is relative to the top margin and the height (vertical extent) 
	 */
	public void setVerticalExtent(double verticalExtent) {
		mVerticalExtent = verticalExtent;
	}
	
	
	/**
	 * The right margin is relative to the left margin and the width (horizontal extent) 
	 */
	public double getHorizontalExtent() {
		return mHorizontalExtent;
	}

	
	/**
	 * The right margin is relative to the left margin and the width (horizontal extent) 
	 */
	public void setHorizontalExtent(double horizontalExtent) {
		mHorizontalExtent = horizontalExtent;
	}
	
	
	public int getVerticalAlignment() {
		return mVerticalAlignment;
	}
	
	public void setVerticalAlignment(int verticalAlignment) {
		mVerticalAlignment = verticalAlignment;
	}
	
	public int getHorizontalAlignment() {
		return mHorizontalAlignment;
	}
	
	public void setHorizontalAlignment(int horizontalAlignment) {
		mHorizontalAlignment = horizontalAlignment;
	}
	
	public int getColor() {
		return mColor;
	}
	
	public void setColor(int color) {
		mColor = color;
	}
	
	public Bitmap getBitmap(Bitmap display) {
		return mBitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}
	
	/** 
	 * Text size is relative to rendering surface height, in fifteenths of it; values above 5 are used as pixels.
	 */
	public float getTextSize() {
		return mTextSize;
	}
	/** 
	 * Text size is relative to rendering surface height, in fifteenths of it; values above 5 are used as pixels.
	 */
	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}
	
	public int getTextAlignment() {
		return mTextAlignment;
	}


	public void setTextAlignment(int textAlignment) {
		mTextAlignment = textAlignment;
	}


	// helpers
	
	/**
	 * Show the subtitle.
	 * 
	 * Its bitmap or text will be added to the view and positioned according to the
	 * margins and alignment which have been specified. 
	 * 
	 * @param container
	 */
	public void show(FrameLayout container) {
		if (container == null) {
			return;
		}
		
		mContainer = container;
		// Sizes are read when shown; a container not yet laid out gives 0, which collapses all
		// margins and makes the text size 0.
		int w = mContainer.getWidth();
		int h = mContainer.getHeight();
		
		// A bitmap takes precedence over text; text is used only when no bitmap is set.
		if (mBitmap != null) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setImageBitmap(mBitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mView = imageView;
		}
		else if (mText != null) {
			TextView textView = new TextView(container.getContext());
			Spanned spanned = null;
			try {
				spanned = Html.fromHtml(mText);
			}
			catch (Exception e) {
				// or it's plain text.
			}
			// mColor is the base text color; colors set in the html take precedence over it.
			textView.setTextColor(mColor);
			if (spanned != null) {
				// html, its own colors override mColor.
				textView.setText(spanned);
			}
			else {
				textView.setText(mText);
				textView.setTextColor(mColor);
			}
			HSSLog.d("LgySubtitle", "subtitle text: " + mText);
			textView.setBackgroundColor(mBackgroundColor);
			textView.setGravity(mTextAlignment);
			textView.setPadding(0, 0, 0, 0);

			// A zero size is replaced with 0.5 in the field itself, so later shows and getTextSize
			// see 0.5.
			if (mTextSize == 0) {
				mTextSize = 0.5f;
			}
			
			textView.setLineSpacing(2, 1);
			// Values above 5 are pixels; otherwise the size is fifteenths of the container height,
			// scaled by 0.8. For example, h = 1080 and size 0.67 give 0.67 * 72 * 0.8 = 38.6,
			// truncated to 38 px.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mTextSize > 5 ? mTextSize : (Math.max(0, mTextSize * h / 15.0 * 0.8))));
			textView.setShadowLayer(1, 1, 1, Color.GRAY);
			mView = textView;
		}
		else {
			// nothing to show.
			return;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		lp.leftMargin = (int) (w*mLeftMargin);
		lp.topMargin = (int) (h*mTopMargin);
		// The right and bottom edges follow from the start and the extent. For example, w = 1000,
		// left 0.1 and extent 0.8 give a right margin of 100; the default top 0.7 and extent 0.3
		// give a bottom margin of 0.
		lp.rightMargin = (int) (w*(1-mLeftMargin-mHorizontalExtent)); // this could be negative but does not seem to be a problem.
		lp.bottomMargin = (int) (h*(1-mTopMargin-mVerticalExtent));
		lp.gravity = mHorizontalAlignment | mVerticalAlignment;
		
		FrameLayout view = new FrameLayout(container.getContext());
		view.setBackgroundColor(0);
		
		FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		viewLp.gravity = mHorizontalAlignment | mVerticalAlignment;
		view.addView(mView, viewLp);
		// mView must point at the wrapper, because hide removes mView from the container and only
		// the wrapper is attached there.
		mView = view;
		mContainer.addView(mView, lp);
	}
	
	
	/**
	 * Hide the subtitle by deleting its associated view.
	 */
	public void hide() {
		// Does nothing until show has attached a view.
		if (mContainer != null && mView != null) {
			mContainer.removeView(mView);
		}
	}
	
}
