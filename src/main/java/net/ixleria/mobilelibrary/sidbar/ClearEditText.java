package net.ixleria.mobilelibrary.sidbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import net.ixleria.mobilelibrary.R;

/**
 * The search box of the school picker: an EditText with a clear icon at its right end, shown
 * while the box has focus and holds text. Tapping the icon empties the box (which the picker's
 * TextWatcher then sees like any other edit). The icon is the right compound drawable from the
 * layout, or a default one.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// editTextStyle as the default keeps the look of a plain EditText; 0 would drop that
		// style.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Index 2 is the right drawable (left, top, right, bottom).
		Drawable clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = ContextCompat.getDrawable(context, R.drawable.clear_edit_text_icon);
		}
		// setCompoundDrawables needs drawables that already have bounds; it does not set them.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		mClearDrawable = clear;
		updateClearIcon();
	}

	private void updateClearIcon() {
		// onTextChanged already runs inside the super constructor, before the icon is set
		if (mClearDrawable == null) {
			return;
		}
		boolean show = hasFocus() && getText() != null && getText().length() > 0;
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables stay as they are.
		setCompoundDrawables(d[0], d[1], show ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The tap area is the right drawable plus its drawable padding, between the total
			// right padding and the plain right padding.
			int iconLeft = getWidth() - getTotalPaddingRight();
			int iconRight = getWidth() - getPaddingRight();
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				setText("");
			}
		}
		// The event still goes to EditText, so a tap on the icon also does the usual cursor and
		// focus handling.
		return super.onTouchEvent(event);
	}
}
