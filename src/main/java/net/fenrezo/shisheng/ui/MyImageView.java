package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image fitted into the view and centred at zoom 1; zoomTo enlarges it around the centre, and a
 * zoomed image can be panned up to its edges.
 */
public class MyImageView extends ImageView {

    private float scale = 1f, dx, dy;

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        scale = 1f;
        dx = dy = 0;
        update();
    }

    public float getScale() {
        return scale;
    }

    public float getMiniZoom() {
        return 1f;
    }

    public float getMaxZoom() {
        return 3f;
    }

    public void zoomTo(float scale) {
        this.scale = scale;
        dx = dy = 0;
        update();
    }

    /**
     * Moves a zoomed image by (x, y); returns false when it is already at the edge horizontally,
     * so the gallery may page instead.
     */
    public boolean panBy(float x, float y) {
        float oldDx = dx;
        dx += x;
        dy += y;
        update();
        return dx != oldDx;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    private void update() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        float s = Math.min(getWidth() / w, getHeight() / h) * scale;
        // The pan is clamped so the image never leaves a gap at an edge it overflows.
        float maxX = Math.max(0, (w * s - getWidth()) / 2), maxY = Math.max(0, (h * s - getHeight()) / 2);
        dx = Math.max(-maxX, Math.min(maxX, dx));
        dy = Math.max(-maxY, Math.min(maxY, dy));
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((getWidth() - w * s) / 2 + dx, (getHeight() - h * s) / 2 + dy);
        setImageMatrix(m);
    }
}
