/*
 * Fills a preview grid of up to three rows of three cells, found by fixed ids, placing bitmaps by
 * position. Both setBitmap overloads map a position to a row and a column, make that row and cell
 * visible, and set the image. The three-argument form also stores a key on the cell's KeyImageView
 * and forwards its clicks to the listener given through setOnClick. setOnlyOne adapts the first
 * row for a single image.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.fenrezo.shisheng.R;

public class MultiPreView extends LinearLayout {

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
     * @param position 0-8
     */
    public void setBitmap(int position, Bitmap bitmap) {
        // Positions map row by row: 5 gives y = 1 and x = 2, the third cell of the second row.
        // Positions from 9 up match no row and change nothing.
        int x = position % 3;
        int y = position / 3;
        LinearLayout line = null;
        if (y == 0) {
            line = (LinearLayout) findViewById(R.id.multi_y_1);
        } else if (y == 1) {
            line = (LinearLayout) findViewById(R.id.multi_y_2);
        } else if (y == 2) {
            line = (LinearLayout) findViewById(R.id.multi_y_3);
        }
        if (line != null) {
            line.setVisibility(View.VISIBLE);
            RelativeLayout lie = null;
            if (x == 0) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_1);
            } else if (x == 1) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_2);
            } else if (x == 2) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_3);
            }
            if (lie != null) {
                lie.setVisibility(View.VISIBLE);
                // A null bitmap still reveals the cell but keeps whatever image it already showed.
                if (bitmap != null) {
                    ((ImageView) lie.findViewById(R.id.imageView))
                            .setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * @param position 0-8
     */
    public void setBitmap(int position, Bitmap bitmap, String key) {
        int x = position % 3;
        int y = position / 3;
        LinearLayout line = null;
        if (y == 0) {
            line = (LinearLayout) findViewById(R.id.multi_y_1);
        } else if (y == 1) {
            line = (LinearLayout) findViewById(R.id.multi_y_2);
        } else if (y == 2) {
            line = (LinearLayout) findViewById(R.id.multi_y_3);
        }
        if (line != null) {
            line.setVisibility(View.VISIBLE);
            RelativeLayout lie = null;
            if (x == 0) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_1);
            } else if (x == 1) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_2);
            } else if (x == 2) {
                lie = (RelativeLayout) line.findViewById(R.id.multi_x_3);
            }
            if (lie != null) {
                lie.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    ((KeyImageView) lie.findViewById(R.id.imageView))
                            .setImageBitmap(bitmap);
                }
                ((KeyImageView) lie.findViewById(R.id.imageView))
                        .setKey(key);
                ((KeyImageView) lie.findViewById(R.id.imageView))
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Goes through clickItem, so a listener that is set or replaced
                                // after this call is still the one notified.
                                clickItem(v);
                            }
                        });
            }

        }

    }

    /**
     * 只有一张
     */
    public void setOnlyOne() {
        ((KeyImageView) findViewById(R.id.multi_y_1)
                .findViewById(R.id.multi_x_1).findViewById(R.id.imageView))
                .setScaleType(ImageView.ScaleType.FIT_START);

        // Hides the other two cells of the first row, so only the first cell, with its image
        // aligned to the start, remains shown there.
        findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_2)
                .setVisibility(GONE);
        findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_3)
                .setVisibility(GONE);
    }

    /**
     * Receives clicks from the cells set up by the three-argument setBitmap; while it is null,
     * those clicks are ignored.
     */
    private OnClickListener onClickListener = null;

    private void clickItem(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setOnClick(OnClickListener ocl) {
        onClickListener = ocl;
    }
}
