/*
 * Draws its text rotated by a whole number of degrees around the view's centre. It moves the
 * canvas origin to where the top-left corner lands after rotation, then rotates about that point.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private int rotation = 0;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * s is the diagonal angle atan(h/w) and r is half the diagonal. Both are computed on the first
	 * draw after a size change and then reused.
	 */
	double s = -1, now = -1, r = -1;

	@Override
	protected void onDraw(Canvas canvas) {

		double x, y;
		double w = getWidth(), h = getHeight();
		if (s == -1)
			s = Math.atan(h / w);
		if (r == -1)
			r = Math.sqrt(w * w + h * h) / 2;

		// now is the diagonal angle plus the rotation, kept in [0, 2π). Stepping back r from the
		// centre along it gives the rotated corner: at 0 the shift is (0, 0), and at 180 it is (w,
		// h).
		now = s + (rotation * Math.PI / 180);

		while (now >= 2 * Math.PI)
			now -= 2 * Math.PI;
		while (now < 0)
			now += 2 * Math.PI;

		// 平移画布，使旋转后的文字仍位于视图中心
		x = w / 2 - Math.cos(now) * r;
		y = h / 2 - Math.sin(now) * r;

		canvas.translate((int) Math.ceil(x), (int) Math.ceil(y));
		canvas.rotate(rotation);
		super.onDraw(canvas);
	}

	public synchronized void setRotation(int rotation) {
		if (this.rotation != rotation) {
			this.rotation = rotation;
			// postInvalidate lets callers change the rotation from any thread; an unchanged value
			// skips the redraw.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		s = -1;
		r = -1;
	}

}
