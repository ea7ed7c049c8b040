package net.ixleria.mobilelibrary.sidbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * The letter column beside the school list: A to Z and "#", one above the other. Touching or
 * sliding over it reports each newly touched letter to the listener and shows it in the text view
 * given by setTextView (the big letter over the list) until the finger is lifted.
 */
public class CharacterSideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public CharacterSideBar(Context context) {
		this(context, null);
	}

	public CharacterSideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CharacterSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.sidebar_letter_size));
	}

	/**
	 * The view that shows the touched letter; it is made visible while the bar is touched and
	 * hidden afterwards.
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// The 27 letters get equal rows: at a height of 540 px each row is 20 px.
		float rowHeight = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Baseline offset that centres the glyphs in their row. Ascent is negative, so with row
		// 20, ascent -12 and descent 3 the baseline sits 14.5 px below the row top.
		float baselineShift = (rowHeight - fm.ascent - fm.descent) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			boolean chosen = i == mChoose;
			mPaint.setColor(ContextCompat.getColor(getContext(),
					chosen ? R.color.sidebar_letter_selected : R.color.sidebar_letter));
			mPaint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(LETTERS[i], width / 2f, rowHeight * i + baselineShift, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// UP and CANCEL end the touch: the highlight is cleared and the big letter is hidden.
			setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sidebar_pressed_background));
		// Maps the touch y to a row. An index outside 0 to 26, as from a finger dragged past the
		// ends, is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Only a change of letter is reported, so moving within one row fires once.
		if (index != mChoose && index >= 0 && index < LETTERS.length) {
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			mChoose = index;
			invalidate();
		}
		// Consumes every event, which keeps the move events of the gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {

		void onTouchingLetterChanged(String s);
	}
}
