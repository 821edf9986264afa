/*
 * Lays out image thumbnails in rows of at most max_x cells, ending with a placeholder cell that
 * shows an add-image icon. Each addBitmap call fills the current placeholder with the given bitmap
 * and key. It then appends a fresh placeholder, opening a new row when the last row is full.
 * Clicks on a cell's image or on its close button are reported to MyImageListener with the key of
 * that cell.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.R;

public class ImagePoolView extends LinearLayout implements
        View.OnClickListener {

    public interface MyImageListener {
        public void onImageClick(View view, String key);

        public void onImageCloseClick(View view, String key);
    }

    private MyImageListener image_click = null;

    /**
     * Row containers in display order; only the last one receives new cells.
     */
    private List<LinearLayout> views = new LinkedList<LinearLayout>();

    /**
     * The current placeholder image. It is null until the first addBitmap call, so that first call
     * only creates a placeholder and shows no bitmap.
     */
    private KeyImageView add = null;

    private int width = 0;
    private int height = 0;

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
     * 添加图片显示
     *
     * @param bitmap 缩率图
     */
    public void addBitmap(String key, Bitmap bitmap) {
        if (add != null) {
            add.setImageBitmap(bitmap);
            add.setKey(key);
        }

        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.item_imageview, null);
        ((KeyImageView) relativeLayout.getChildAt(0)).setImageResource(R.drawable.ic_add_image);
        ((KeyImageView) relativeLayout.getChildAt(0)).setOnClickListener(this);
        relativeLayout.getChildAt(1).setOnClickListener(this);

        LinearLayout y_t;
        // With max_x left at 0, every call opens a new row, since any row's child count is at
        // least 0. With max_x set to 3, the fourth cell starts row two.
        if (views.size() == 0
                || views.get(views.size() - 1).getChildCount() >= max_x
                ) {
            y_t = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.line_pool_preview, null);
            views.add(y_t);
            addView(y_t);
        } else {
            y_t = views.get(views.size() - 1);
        }

        y_t.addView(relativeLayout);

        add = (KeyImageView) relativeLayout.getChildAt(0);
    }

    public void setImage_click(MyImageListener image_click) {
        this.image_click = image_click;
    }

    @Override
    public void onClick(View v) {
        if (image_click != null) {
            // The checks use the exact class. The cell image must be a KeyImageView, and the close
            // button, child 1 of the cell, must be a plain ImageView; the close case reads the key
            // from its sibling at index 0.
            if (v.getClass() == KeyImageView.class) {
                image_click.onImageClick(v, ((KeyImageView) v).getKey());
            } else if (v.getClass() == ImageView.class) {
                image_click.onImageCloseClick(v, ((KeyImageView) ((RelativeLayout) v.getParent()).getChildAt(0)).getKey());
            }

        }
    }
}
