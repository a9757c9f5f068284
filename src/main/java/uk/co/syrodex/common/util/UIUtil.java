/*
 * Adds tap handling for the drawables beside a TextView's text, shows and hides the soft keyboard,
 * and turns on outline clipping. The tap handler is a touch listener that, on finger up, tests the
 * x position against the left and then the right drawable's area. showSoftKeyboard posts its work,
 * so focus and the keyboard request run on a later pass of the view's queue.
 */
package uk.co.syrodex.common.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class UIUtil {
	/**
	 * These match the order of the array that getCompoundDrawables returns: left, top, right,
	 * bottom.
	 */
	public static final int COMPOUND_DRAWABLE_LEFT = 0;
	public static final int COMPOUND_DRAWABLE_TOP = 1;
	public static final int COMPOUND_DRAWABLE_RIGHT = 2;
	public static final int COMPOUND_DRAWABLE_BOTTOM = 3;

	public static void setCompoundDrawbleOnClickListener(@NonNull TextView textView, @Nullable Runnable listener) {
		// The one listener is passed for all four sides.
		setCompoundDrawbleOnClickListener(textView, listener, listener, listener, listener);
	}

	// Only the left and right compound drawables react to taps
	@SuppressWarnings("all")
	public static void setCompoundDrawbleOnClickListener(@NonNull TextView textView, @Nullable Runnable leftCompoundDrawableListener, @Nullable Runnable topCompoundDrawableListener,
							   @Nullable Runnable rightCompoundDrawableListener, @Nullable Runnable bottomCompoundDrawableListener) {
		// This replaces any touch listener already on the view. Returning true consumes the up
		// event so no click follows; returning false lets normal handling continue.
		textView.setOnTouchListener((View v, MotionEvent event) -> {
			// Down and move events always return false.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Left zone: x is at most drawable width + drawable padding + left padding, so 48
				// + 8 + 16 means taps at x up to 72. Left is tested first, so when the zones
				// overlap on a narrow view, left wins.
				if (leftCompoundDrawableListener != null
						&& textView.getCompoundDrawables()[COMPOUND_DRAWABLE_LEFT] != null
						&& event.getX() <= (textView.getCompoundDrawables()[COMPOUND_DRAWABLE_LEFT].getBounds().width() + textView.getCompoundDrawablePadding() + textView.getPaddingLeft())) {
					leftCompoundDrawableListener.run();
					return true;
				} else if(rightCompoundDrawableListener != null
                        && textView.getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT] != null
						&& event.getX() >= (textView.getMeasuredWidth() - textView.getCompoundDrawables()[COMPOUND_DRAWABLE_RIGHT].getBounds().width() - textView.getCompoundDrawablePadding() - textView.getPaddingRight())) {
					rightCompoundDrawableListener.run();
					return true;
				}
			}
			return false;
		});
	}

	@Deprecated
	public static void hideSoftKeyboard(Context context, View view) {
		// The context is ignored; the view's own context is used.
		hideSoftKeyboard(view);
	}

	public static void hideSoftKeyboard(View view){
		// A null view, or a missing input service, makes this a no-op.
		if(view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void showSoftKeyboard(View view) {
		// The view must be non-null. Deferring lets focus be taken once pending work on the view's
		// queue has run.
		view.post(() -> {
			view.requestFocusFromTouch();
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				imm.showSoftInput(view, 0);
			}
		});
	}

	public static void clipToOutline(View clipContainer) {
		// Below Lollipop the call is a no-op.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			clipContainer.setClipToOutline(true);
		}
	}
}
