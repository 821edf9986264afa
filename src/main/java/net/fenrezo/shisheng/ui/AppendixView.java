/*
 * Builds a removable attachment tile with an image, a file name and a close icon; Create inflates
 * it from item_appendix_v2. init takes the children by position (0 image, 1 name, 2 close), so the
 * layout must keep that order and those types. Every setter except setKey, setAppendixViewListener
 * and show_del runs init first. Taps on close go to onCloseClick, other taps go to onClick, and
 * long presses go to onLongClick, all through AppendixViewListener.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class AppendixView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface AppendixViewListener {
        void onClick(AppendixView v);

        boolean onLongClick(AppendixView v);

        void onCloseClick(AppendixView v);
    }

    protected AppendixViewListener appendixViewListener;
    boolean isinited = false;
    ImageView img;
    TextView filename;
    ImageView close;
    /**
     * Stored for callers only; nothing in this class reads it.
     */
    private String key;

    /**
     * Inflating with a null root means the layout's root must be an AppendixView for the cast, and
     * init has not run yet.
     */
    public static AppendixView Create(Context context) {
        AppendixView v = (AppendixView) LayoutInflater.from(context).inflate(R.layout.item_appendix_v2, null);
        return v;
    }

    public AppendixView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppendixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppendixView(Context context) {
        this(context, null);
    }

    protected void init() {
        img = (ImageView) getChildAt(0);
        filename = (TextView) getChildAt(1);
        close = (ImageView) getChildAt(2);
        close.setOnClickListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
        isinited = true;
    }

    /**
     * Only forces init, which binds the click listeners without changing any content.
     */
    public void setData() {
        if (!isinited)
            init();
    }

    public void setImg(Drawable drawable) {
        if (!isinited)
            init();
        img.setImageDrawable(drawable);
    }

    public void setImage(int res) {
        if (!isinited)
            init();
        img.setImageResource(res);
    }

    public void setImage(Bitmap bm) {
        if (!isinited)
            init();
        img.setImageBitmap(bm);
    }

    public void setFilename(String name) {
        if (!isinited)
            init();
        filename.setText(name);
    }
    public void setKey(String key){
        this.key=key;
    }
    public void setAppendixViewListener(AppendixViewListener listener) {
        this.appendixViewListener = listener;
    }
    public String getKey(){
        return key;
    }
    /**
     * close is assigned only in init, so call this after a setter or setData has run it.
     */
    public void show_del(int Visibility) {
        close.setVisibility(Visibility);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps do nothing.
        if (appendixViewListener != null) {
            if (view == close)
                appendixViewListener.onCloseClick(this);
            else
                appendixViewListener.onClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a listener this returns false, which leaves the long press unconsumed.
        return appendixViewListener != null ? appendixViewListener.onLongClick(this) : false;
    }
}
