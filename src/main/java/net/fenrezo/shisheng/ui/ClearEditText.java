/*
 * EditText that shows a clear icon at its right end while it has focus and non-empty text, and
 * empties the text when a touch is released over that icon. Focus changes and text changes both go
 * through refreshClearIcon to re-evaluate the icon, while the touch listener first checks whether
 * the icon is showing. The other three compound drawables are copied through unchanged, so icons
 * set elsewhere survive.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.fenrezo.shisheng.R;

public class ClearEditText extends EditText {

    /**
     * Field initializers run after the superclass constructor returns but before setupView, so the
     * drawable exists when its bounds are set.
     */
    final Drawable clearIcon = this.getResources().getDrawable(R.drawable.search_clear_normal);
    public String keyword = "";

    public static void refreshClearIcon(ClearEditText editText) {
        editText.updateClearIcon();
    }

    public ClearEditText(Context context) {
        super(context);
        setupView();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void updateClearIcon() {
        if (!this.getText().toString().equals("") && isFocused()) {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], this.clearIcon, getCompoundDrawables()[3]);
        } else {
            hideClearIcon();
        }
    }

    private void hideClearIcon() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
    }

    private void setupView() {
        // setCompoundDrawables needs explicit bounds, so the icon is sized once to its intrinsic
        // width and height.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
        setOnTouchListener(new TouchClearListener(this));
        addTextChangedListener(new TextChangeWatcher(this));
        setOnFocusChangeListener(new FocusChangeListener(this));
    }

    final class FocusChangeListener implements OnFocusChangeListener {

        ClearEditText editText;

        FocusChangeListener(ClearEditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {

            ClearEditText.refreshClearIcon(this.editText);
        }

    }

    final class TextChangeWatcher implements TextWatcher {

        ClearEditText editText;

        TextChangeWatcher(ClearEditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public final void afterTextChanged(Editable paramEditable) {
        }

        @Override
        public final void beforeTextChanged(CharSequence paramCharSequence,
                                            int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public final void onTextChanged(CharSequence paramCharSequence,
                                        int paramInt1, int paramInt2, int paramInt3) {

            ClearEditText.refreshClearIcon(this.editText);
        }

    }

    final class TouchClearListener implements OnTouchListener {

        ClearEditText editText;

        TouchClearListener(ClearEditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {

            ClearEditText editText = this.editText;
            // no clear icon shown, so a touch must not clear the text
            if (editText.getCompoundDrawables()[2] == null) {
                return false;
            }
            // Clears only on ACTION_UP and only right of the icon's left edge: with width 400,
            // right padding 20 and icon width 40, x must exceed 340.
            if ((motionEvent.getAction() != MotionEvent.ACTION_UP) || (motionEvent.getX() <= editText.getWidth()
                    - editText.getPaddingRight()
                    - editText.clearIcon.getIntrinsicWidth())) {
            } else {
                // Setting empty text triggers onTextChanged, which hides the icon again.
                editText.setText("");
            }
            // Returns false so the EditText still handles the touch itself for focus and cursor
            // placement.
            return false;
        }

    }
}
