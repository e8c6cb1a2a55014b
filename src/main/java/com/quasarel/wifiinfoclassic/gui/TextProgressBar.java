/*
 * Draws a progress bar and then paints a text string centred horizontally over it. Both the text
 * size and the baseline follow the view height. setText and setTextColor invalidate the view, so
 * the change shows on the next draw.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
	/**
	 * Starts empty, so nothing is printed until setText is called.
	 */
	private String text = "";
	private Paint textPaint;
	private Rect textBounds;

	private Paint createTextPaint() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		return textPaint;
	}

	public TextProgressBar(Context context) {
		super(context);
		textPaint = createTextPaint();
		textBounds = new Rect();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = createTextPaint();
		textBounds = new Rect();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = createTextPaint();
		textBounds = new Rect();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// The text size is 90% of the height and the baseline also sits at 90% of it; a 40 px bar
		// draws 36 px text on a baseline 36 px down.
		textPaint.setTextSize((float) (getHeight() * 0.9));

		canvas.drawText(text, getWidth() / 2, (float) (getHeight() * 0.9), textPaint);
	}

	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public String getText() {
		return text;
	}
}
