/*
 * Builds a growing grid of image cells in which the last cell always shows an add-image
 * placeholder. Each addBitmap call puts the given bitmap and key into that placeholder and then
 * appends a fresh placeholder. It starts a new row whenever the current row already holds max_x
 * cells. Rows are kept in views in order, and clicks on any cell are passed with the cell's key to
 * the OnImageClick listener.
 */
package net.fenrezo.xueletong.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.xueletong.R;

public class ImagePoolView extends LinearLayout implements View.OnClickListener {
    public interface OnImageClick {
        void onImageClick(View view, String id);
    }

    private OnImageClick image_click = null;
    /**
     * Row layouts in the order they were added; only the last one can still take cells.
     */
    private List<LinearLayout> views = new LinkedList<>();
    /**
     * The current placeholder cell, which the next addBitmap fills; null until the first call.
     */
    private KeyImageView add = null;
    private int width = 0, height = 0;
    private int max_x = 0;

    public ImagePoolView(Context context) {
        this(context, null);
    }

    public ImagePoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImagePoolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMax_x(int max_x) {
        this.max_x = max_x;
    }

    /**
     * On the very first call add is still null, so the bitmap and key passed then are not shown;
     * the call only creates the first placeholder. Example with max_x 3: call one gives row 1
     * [placeholder], call two gives [image, placeholder], call three gives [image, image,
     * placeholder], and call four fills the third cell and opens row 2 for its placeholder.
     */
    public void addBitmap(String key, Bitmap bitmap) {
        if (add != null) {
            add.setImageBitmap(bitmap);
            add.setKey(key);
        }
        LinearLayout linearLayout = null;
        // The item layout's first child must be a KeyImageView; it starts with the add-image icon
        // and reports its clicks to this view.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_imageview, null);
        ((KeyImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.ic_add_image);
        ((KeyImageView) relativeLayout.getChildAt(0)).setOnClickListener(this);
        if (views.size() == 0) {
            linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.line_pool_preview, null);
            views.add(linearLayout);
            addView(linearLayout);
        } else {
            // A new row is opened when the last one already holds max_x cells, so with max_x left
            // at 0 every cell gets a row of its own.
            if (views.get(views.size() - 1).getChildCount() < max_x) {
                linearLayout = views.get(views.size() - 1);
            } else {
                linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.line_pool_preview, null);
                views.add(linearLayout);
                addView(linearLayout);
            }
        }
        linearLayout.addView(relativeLayout);
        // The new cell becomes the placeholder that the next call fills.
        add = (KeyImageView) relativeLayout.getChildAt(0);
    }

    public void setImage_click(OnImageClick image_click) {
        this.image_click = image_click;
    }

    @Override
    public void onClick(View view) {
        // Every cell given this listener is a KeyImageView, so the cast holds; the unfilled
        // placeholder reports whatever key it had before being filled.
        if (image_click != null) image_click.onImageClick(view, ((KeyImageView) view).getKey());
    }
}
