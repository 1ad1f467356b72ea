/*
 * Draws the alphabet in even rows and maps a touch to a row.
 */
package com.draritro.simpleapplocker.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters A to Z; a touch reports the letter under the finger to the listener.
 */
public class WaveSideBarView extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterChangeListener listener;

	public interface OnTouchLetterChangeListener {
		void onLetterChange(String letter);
	}

	public WaveSideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 is scaled by the font scale factor, so the letters follow the user's text size
		// setting like sp units.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slice of the height; at 520 px each row is 20 px.
		float rowHeight = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down to centre the glyph on the row middle, here y = 10 for "A".
			float baseline = rowHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y position scales to a row: at a height of 520 px, y = 105 gives 105 / 520 × 26 =
		// 5.25, which becomes 5, so "F". A y slightly above the top truncates toward 0 and still
		// gives "A".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Rows beyond the bottom are dropped, and a missing listener makes touches do nothing.
		if (listener != null && index >= 0 && index < LETTERS.length) {
			listener.onLetterChange(LETTERS[index]);
		}
		// Returning true keeps move events coming, so the listener is called on every event, even
		// for the same letter.
		return true;
	}
}
