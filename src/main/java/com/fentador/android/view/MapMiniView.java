package com.fentador.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The whole map in small, with a frame around the part that the map view shows.
 */
public class MapMiniView extends ImageView {

	private final Paint framePaint = new Paint();
	private RectF area;

	public MapMiniView(Context context, AttributeSet attr) {
		super(context, attr);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
	}

	public MapMiniView(Context context) {
		this(context, null);
	}

	/**
	 * The shown part as fractions of the map: left and top, then width and height (as MapView
	 * gives it).
	 */
	public void setSelectedArea(RectF area) {
		this.area = area;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (area != null) {
			float w = getWidth();
			float h = getHeight();
			// right and bottom hold the width and height, not the far edges. With left 0.25, right
			// 0.5 and a view 200 px wide, the frame spans 50 to 150 px.
			canvas.drawRect(area.left * w, area.top * h, (area.left + area.right) * w, (area.top + area.bottom) * h, framePaint);
		}
	}
}
