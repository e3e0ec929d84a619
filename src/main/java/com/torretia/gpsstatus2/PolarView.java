/*
 * Callers push state through update, which stores it and requests a redraw. onDraw lays the screen
 * out from the bottom up. The readings take rows of two columns at the foot of the view. The dial
 * is the largest square that fits above them, centred horizontally. Colours come from styled
 * attributes with fixed defaults, and the single Paint is shared by every section, so each section
 * sets style, colour and alignment before it draws.
 */
package com.torretia.gpsstatus2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Draws the compass ring turned by the heading, the level bubble and the readings
public class PolarView extends View {

	/**
	 * Sixteen labels when set: index i sits at i × 22.5 degrees clockwise from north. When the
	 * array is null the ring is drawn without labels.
	 */
	public String[] bearingLabels;

	// what the screen shows: heading, pitch and roll in degrees, readings as {label, value}
	float heading, pitch, roll;
	boolean fixed, showLeveling;
	List<String[]> readings = new ArrayList<String[]>();

	private final int backColor, enabledGridColor, disabledGridColor,
			pitchIndicatorColor, instrumentsColor, northColor, southColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public PolarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolarView);
		backColor = a.getColor(R.styleable.PolarView_backColor, 0xFF000000);
		enabledGridColor = a.getColor(R.styleable.PolarView_enabledGridColor, 0xFF33CC33);
		disabledGridColor = a.getColor(R.styleable.PolarView_disabledGridColor, 0xFF555555);
		pitchIndicatorColor = a.getColor(R.styleable.PolarView_pitchIndicatorColor, 0xFFFFCC00);
		instrumentsColor = a.getColor(R.styleable.PolarView_instrumentsColor, 0xFFFFFFFF);
		northColor = a.getColor(R.styleable.PolarView_northColor, 0xFFFF3333);
		southColor = a.getColor(R.styleable.PolarView_southColor, 0xFF3399FF);
		a.recycle();
		density = getResources().getDisplayMetrics().density;
		// Text size is 11 dp, so the line spacing used in the layout scales with screen density.
		paint.setTextSize(11 * density);
	}

	public void update(float heading, float pitch, float roll, boolean fixed,
			boolean showLeveling, List<String[]> readings) {
		this.heading = heading;
		this.pitch = pitch;
		this.roll = roll;
		this.fixed = fixed;
		this.showLeveling = showLeveling;
		// The list is kept by reference, not copied.
		this.readings = readings;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backColor);
		float line = paint.getFontSpacing();
		// Readings go two per row, and the integer division rounds the row count up. For example,
		// 7 readings make 4 rows; with a line of 20 px and density 2, textTop is height − 80 − 8.
		float textTop = getHeight() - (readings.size() + 1) / 2 * line - 4 * density;
		float size = Math.min(getWidth(), textTop);
		// The dial hugs the top of the view, and the radius leaves 24 dp outside the ring for the
		// labels and the heading marker.
		float cx = getWidth() / 2f, cy = size / 2f, r = size / 2f - 24 * density;
		// When the view is too small for a ring, only the background is drawn.
		if (r <= 0) {
			return;
		}

		// grid
		int gridColor = fixed ? enabledGridColor : disabledGridColor;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(gridColor);
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, r * i / 3f, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 16; i++) {
			// Angles run clockwise from the top; subtracting the heading turns the ring so the
			// current heading sits at the top. With heading 90, tick 4 (east) gets angle 0 and
			// lands at the top. The cos is negated because screen y grows downward.
			double a = Math.toRadians(i * 22.5 - heading);
			float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
			// Every fourth tick (the four cardinal points) runs from the centre, other even ticks
			// start at 85% of the radius, and odd ticks at 93%.
			float inner = i % 4 == 0 ? 0 : r * (i % 2 == 0 ? 0.85f : 0.93f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(gridColor);
			canvas.drawLine(cx + inner * sin, cy + inner * cos, cx + r * sin, cy + r * cos, paint);
			if (bearingLabels != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(i == 0 ? northColor : i == 8 ? southColor : gridColor);
				float lr = r + 10 * density;
				// Adding a third of the line height moves the baseline down so the text sits
				// roughly centred on its point outside the ring.
				canvas.drawText(bearingLabels[i], cx + lr * sin, cy + lr * cos
						+ line / 3, paint);
			}
		}

		// heading marker
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(instrumentsColor);
		Path marker = new Path();
		// The marker does not rotate: it is a triangle fixed at the top, 12 to 24 dp inside the
		// ring.
		marker.moveTo(cx, cy - r + 12 * density);
		marker.lineTo(cx - 6 * density, cy - r + 24 * density);
		marker.lineTo(cx + 6 * density, cy - r + 24 * density);
		marker.close();
		canvas.drawPath(marker, paint);

		// level bubble
		if (showLeveling) {
			paint.setColor(pitchIndicatorColor);
			// Roll and pitch are clamped to ±45 degrees and mapped onto 80% of the radius. With
			// pitch 22.5 and r 100, by is 40 and the bubble is drawn 40 px above the centre.
			float bx = Math.max(-1, Math.min(1, roll / 45f)) * r * 0.8f;
			float by = Math.max(-1, Math.min(1, pitch / 45f)) * r * 0.8f;
			canvas.drawCircle(cx - bx, cy - by, r / 8, paint);
		}

		// readings in two columns
		paint.setColor(instrumentsColor);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int k = 0; k < readings.size(); k++) {
			String[] reading = readings.get(k);
			// Even indexes go in the left column and odd ones in the right; k = 5 lands in the
			// right column on the third row below textTop.
			canvas.drawText(reading[0] + ": " + reading[1], (k % 2) * getWidth() / 2f
					+ 4 * density, textTop + (k / 2 + 1) * line, paint);
		}
	}
}
