/*
 * Shows up to nine images in a three-by-three grid made of its own inflated children: rows
 * multi_y_1 to multi_y_3, each holding cells multi_x_1 to multi_x_3 with an imageView inside.
 * setBitmap maps a position to a cell, makes that row and cell visible and sets the bitmap. The
 * keyed overload also stores a key and routes clicks on the image to the listener given to
 * setOnClick. setOnlyOne reshapes the first row for a single image.
 */
package net.fenrezo.xueletong.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.fenrezo.xueletong.R;

public class MultiPreView extends LinearLayout {
    private OnClickListener onClickListener = null;

    public MultiPreView(Context context) {
        this(context, null);
    }

    public MultiPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MultiPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The row is position / 3 and the column is position % 3, so position 5 lands in row
     * multi_y_2, cell multi_x_3. Positions 9 and above find no row and change nothing. A null
     * bitmap still makes the cell visible and keeps its current image. This overload sets no key
     * and no click listener.
     */
    public void setBitmap(int position, Bitmap bitmap) {
        int x = position % 3;
        int y = position / 3;
        LinearLayout line = null;
        RelativeLayout lie = null;
        if (y == 0) {
            line = (LinearLayout) findViewById(R.id.multi_y_1);
        } else if (y == 1) {
            line = (LinearLayout) findViewById(R.id.multi_y_2);
        } else if (y == 2) {
            line = (LinearLayout) findViewById(R.id.multi_y_3);
        }
        if (line != null) {
            line.setVisibility(VISIBLE);
            if (x == 0) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_1);
            } else if (x == 1) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_2);
            } else if (x == 2) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_3);
            }
            if (lie != null) {
                lie.setVisibility(VISIBLE);
                if (bitmap != null)
                    ((ImageView) lie.findViewById(R.id.imageView)).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uses the same cell lookup as the two-argument setBitmap, but here the image view must be a
     * KeyImageView. The key is set even when bitmap is null, and each call attaches a new click
     * listener in place of the previous one.
     */
    public void setBitmap(int position, Bitmap bitmap, String key) {
        int x = position % 3;
        int y = position / 3;
        LinearLayout line = null;
        RelativeLayout lie = null;
        if (y == 0) {
            line = (LinearLayout) findViewById(R.id.multi_y_1);
        } else if (y == 1) {
            line = (LinearLayout) findViewById(R.id.multi_y_2);
        } else if (y == 2) {
            line = (LinearLayout) findViewById(R.id.multi_y_3);
        }
        if (line != null) {
            line.setVisibility(VISIBLE);
            if (x == 0) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_1);
            } else if (x == 1) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_2);
            } else if (x == 2) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_3);
            }
            if (lie != null) {
                lie.setVisibility(VISIBLE);
                if (bitmap != null)
                    ((KeyImageView) lie.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                ((KeyImageView) lie.findViewById(R.id.imageView)).setKey(key);
                ((KeyImageView) lie.findViewById(R.id.imageView)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickItem(view);
                    }
                });
            }
        }
    }

    /**
     * Gives the first image FIT_START scaling and hides the other two cells of the first row; rows
     * two and three are left as they are.
     */
    public void setOnlyOne() {
        ((KeyImageView)findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_1).findViewById(R.id.imageView)).setScaleType(ImageView.ScaleType.FIT_START);
        findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_2).setVisibility(GONE);
        findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_3).setVisibility(GONE);
    }

    private void clickItem(View view) {
        // Clicks are dropped while no listener is set.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setOnClick(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
