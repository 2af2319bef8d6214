/*
 * Draws a filled circle on its own canvas: onMeasure asks for a square twice the radius on each
 * side, which resolveSize lets the parent's spec override, and onDraw centres the circle in the
 * space actually given before shifting it by x and y.
 */
package pe.gob.galrarel.movil.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A tappable filled circle of radius r. The view asks for the circle's size, and x and y move the
 * circle from the centre of the space the layout gives it.
 */
public class Ball extends View {

	private final float x;
	private final float y;
	private final int r;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Ball(Context context, float x, float y, int r) {
		super(context);
		this.x = x;
		this.y = y;
		this.r = r;
		this.paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: r 30 asks for 60 by 60; an EXACTLY spec of 100 gives 100, and an AT_MOST spec
		// of 40 gives 40.
		setMeasuredDimension(resolveSize(2 * this.r, widthMeasureSpec), resolveSize(2 * this.r, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f + this.x, getHeight() / 2f + this.y, this.r, this.paint);
	}

}
