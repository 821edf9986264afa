/*
 * Turns an edit text into a search box with a clear icon in the right drawable slot, shown only
 * while the field has focus and is not empty. The text watcher and the focus listener both call
 * updateClearButton to keep the icon in step. The touch listener empties the field when a touch is
 * released over the icon. Clearing the text fires the watcher again, which then hides the icon.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.fenrezo.xueletong.R;

public class ClearEditText extends EditText {

	/**
	 * Field initializers run before the constructor bodies, so the icon already exists when
	 * setUpListeners sets its bounds.
	 */
	final Drawable clearIcon = getResources().getDrawable(
			R.drawable.search_clear_normal);

	public String searchText = "";

	public static void refreshClearButton(ClearEditText edittext) {
		edittext.updateClearButton();
	}

	public ClearEditText(Context context) {
		super(context);
		setUpListeners();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpListeners();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpListeners();
	}

	private void updateClearButton() {
		boolean hasText = !getText().toString().equals("");
		if (hasText && isFocused()) {
			// Only the right slot (index 2) changes; the other three drawables are passed back
			// unchanged.
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], clearIcon,
					getCompoundDrawables()[3]);
		} else {
			hideClearButton();
		}
	}

	private void hideClearButton() {
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
	}

	private void setUpListeners() {
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// the intrinsic size first.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		updateClearButton();
		setOnTouchListener(new ClearTouchListener(this));
		addTextChangedListener(new TextChangeWatcher(this));
		setOnFocusChangeListener(new FocusChangeListener(this));
	}

	final class ClearTouchListener implements OnTouchListener {
		ClearEditText editText;

		ClearTouchListener(ClearEditText paramEditText) {
			editText = paramEditText;
		}

		/**
		 * Returning false in every case lets the edit text still handle the touch, so cursor
		 * placement and focus work as usual.
		 */
		public final boolean onTouch(View paramView, MotionEvent event) {
			// A null right drawable means the icon is hidden, so a touch there must not clear the
			// text.
			if (editText.getCompoundDrawables()[2] == null) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float eventX = event.getX();
				// a touch released over the clear icon area empties the field
				if (eventX > editText.getWidth() - editText.getPaddingRight()
						- editText.clearIcon.getIntrinsicWidth()) {
					editText.setText("");
				}
			}
			return false;
		}
	}

	final class FocusChangeListener implements View.OnFocusChangeListener {
		ClearEditText editText;

		FocusChangeListener(ClearEditText paramEditText) {
			editText = paramEditText;
		}

		public final void onFocusChange(View paramView, boolean notused) {
			// The focus flag is ignored; updateClearButton reads isFocused itself.
			ClearEditText.refreshClearButton(editText);
		}
	}

	final class TextChangeWatcher implements TextWatcher {
		ClearEditText editText;

		TextChangeWatcher(ClearEditText paramEditText) {
			editText = paramEditText;
		}

		public final void afterTextChanged(Editable editable) {
		}

		public final void beforeTextChanged(CharSequence paramCharSequence,
				int start, int count, int after) {
		}

		public final void onTextChanged(CharSequence paramCharSequence,
				int start, int before, int count) {
			ClearEditText.refreshClearButton(editText);
		}
	}

}
