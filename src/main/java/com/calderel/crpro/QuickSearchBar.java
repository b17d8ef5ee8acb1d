package com.calderel.crpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the contact list: '#' and A to Z down its height. Touching or sliding
 * over a letter reports it, with its index, to the OnClickListener.
 */
public class QuickSearchBar extends View {

	public interface OnClickListener {
		void onClick(char ch, int index);
	}

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickListener mListener = null;
	private int mLastIndex = -1;

	public QuickSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every one of the 27 letters gets an equal slice of the height: a 540 px bar gives 20 px
		// per letter.
		float cell = (float) getHeight() / LETTERS.length();
		// Letters fill 80% of a cell, but a bar narrower than a cell shrinks them to 80% of its
		// width.
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			// The baseline sits a fifth of a cell above the cell's foot, so in a 20 px cell '#' is
			// drawn at y = 16.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the last index lets the next touch report the same letter again.
			mLastIndex = -1;
			return true;
		}
		// Y picks the slot it lies in: y = 270 on a 540 px bar gives 13.5, so 13, which is 'M'.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		// Touches above or below the bar are clamped to '#' or 'Z'.
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		// A slide reports each letter once, as it is reached.
		if (index != mLastIndex) {
			mLastIndex = index;
			if (mListener != null) {
				mListener.onClick(LETTERS.charAt(index), index);
			}
		}
		return true;
	}
}
