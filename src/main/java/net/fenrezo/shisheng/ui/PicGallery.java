package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery that hands every touch to its detector (double-tap zoom) and lets a zoomed MyImageView
 * pan before the gallery pages.
 */
public class PicGallery extends Gallery {

    private GestureDetector detector;

    public PicGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector != null)
            detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private MyImageView zoomed() {
        View view = getSelectedView();
        if (view instanceof MyImageView && ((MyImageView) view).getScale() > ((MyImageView) view).getMiniZoom())
            return (MyImageView) view;
        return null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        MyImageView image = zoomed();
        // Once the image is at its edge the drag pages the gallery.
        if (image != null && image.panBy(-distanceX, -distanceY))
            return true;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return zoomed() != null || super.onFling(e1, e2, velocityX, velocityY);
    }
}
