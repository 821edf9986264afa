/*
 * An ImageView that carries a string key, set by setKey and read back in click handlers such as
 * those of ImagePoolView and MultiPreView to tell which image was tapped.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KeyImageView extends ImageView {
    private String key = "";

    public KeyImageView(Context context) {
        this(context, null);
    }

    public KeyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
