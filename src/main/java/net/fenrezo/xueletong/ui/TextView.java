/*
 * A TextView that draws its text turned about the view's center by the whole number of degrees
 * given to setRotation.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    private int rotation = 0;

    double baseAngle = -1, now = -1, radius = -1;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // baseAngle, the angle of the diagonal, and radius, half the diagonal, are computed on the
        // first draw only and reused afterward. The origin moves to where the top-left corner
        // lands after turning about the center, then the canvas rotates. For a 100x40 view the
        // shift is (0, 0) at 0 degrees and (100, 40) at 180 degrees.
        double w = getWidth(), h = getHeight();
        if (baseAngle == -1) baseAngle = Math.atan(h / w);
        if (radius == -1) radius = Math.sqrt(w * w + h * h) / 2;
        now = (baseAngle + rotation * Math.PI / 180);
        while (now >= 2 * Math.PI) now -= 2 * Math.PI;
        while (now < 0) now += 2 * Math.PI;
        double x = w / 2 - Math.cos(now) * radius, y = h / 2 - Math.sin(now) * radius;
        canvas.translate((int) Math.ceil(x), (int) Math.ceil(y));
        canvas.rotate(rotation);
        super.onDraw(canvas);
    }

    /**
     * Redraws only when the value changes; postInvalidate lets threads other than the UI thread
     * call this.
     */
    public synchronized void setRotation(int rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
