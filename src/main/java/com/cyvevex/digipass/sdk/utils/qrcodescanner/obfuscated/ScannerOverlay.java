/*
 * Dims the whole area of its parent view with one color and clears a centered square to
 * transparent, leaving a see-through window in the dim layer.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

public class ScannerOverlay extends View {

	private ShapeDrawable holeDrawable = new ShapeDrawable(new RectShape());
	private ShapeDrawable dimDrawable;

	private int holeRadius;
	private int holeLeft;
	private int holeRight;
	private int holeTop;
	private int holeBottom;

	private int viewWidth;
	private int viewHeight;


	public ScannerOverlay(Context context, int color) {
		super(context);

		holeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		holeDrawable.getPaint().setStrokeWidth(8F);
		holeDrawable.getPaint().setAntiAlias(true);
		// CLEAR mode wipes the pixels under the square instead of painting them, and the 8-pixel
		// stroke widens the cleared area slightly past its bounds.
		holeDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		dimDrawable = new ShapeDrawable(new RectShape());
		dimDrawable.getPaint().setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = ((View)getParent()).getWidth();
		viewHeight = ((View)getParent()).getHeight();

		// size of hole
		int widthOffset = Math.max(viewWidth, viewHeight);
		int heightOffset = Math.min(viewWidth, viewHeight);
		// The side is half the longer parent dimension, capped below the shorter one: 1080x1920
		// gives side 960 at left 60, top 480; 2000x800 caps to 1598, so side 799.
		if ((widthOffset / 2) > heightOffset)
			widthOffset = (heightOffset * 2) - 2;
		holeRadius = widthOffset / 2;
		holeLeft = (viewWidth - holeRadius) / 2;
		holeTop = (viewHeight - holeRadius) / 2;
		holeRight = holeLeft + holeRadius;
		holeBottom = holeTop + holeRadius;

		holeDrawable.setBounds(holeLeft, holeTop, holeRight, holeBottom);
		dimDrawable.setBounds(0, 0, viewWidth, viewHeight);

		// The dim layer must be drawn first, or the clear would erase nothing and the dim would
		// cover the hole.
		dimDrawable.draw(canvas);
		holeDrawable.draw(canvas);
	}
}
