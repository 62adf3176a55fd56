/*
 * Custom view that draws a grey full ring, a blue arc over it growing clockwise from the top, and
 * text centred inside. setProgress and setText store their value and request a redraw. onDraw
 * recomputes the ring's bounds from the current size and padding each time.
 */
package com.zl.ksassist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：进度为角度（0-360），中间显示文字
 */
public class ProgressWheel extends View {
	private int progress;
	private String text = "";
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are given in dp and scaled by density, e.g. 8 dp is 24 px at
		// density 3.
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(8 * density);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(8 * density);
		barPaint.setColor(0xff3399dd);
		textPaint.setTextSize(20 * density);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The value is a sweep in degrees, not a percent: 180 draws half the ring.
	 */
	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void setText(String text) {
		// Null becomes empty text, so onDraw never passes null to drawText.
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so insetting by half its width keeps the whole ring
		// inside the padding.
		float half = barPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Angle 0 points right and angles grow clockwise, so a start of -90 is twelve o'clock.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// Ascent is negative, so this lowers the baseline by half the glyph height; e.g. ascent
		// -20 and descent 5 put it 7.5 below the centre.
		float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.centerX(), y, textPaint);
	}
}
