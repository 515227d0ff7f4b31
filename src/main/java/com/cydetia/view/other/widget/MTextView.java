package com.cydetia.view.other.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links can be tapped while a tap on the rest of the text still reaches the views
 * around it (the row of a list), when it uses LocalLinkMovementMethod.
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Handles a touch only when it lands on a link: the link is clicked on release, and any other
	 * touch is left to the text view's parent.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		/**
		 * One instance is created on first use and shared by every text view.
		 */
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only DOWN and UP are handled. Moves and cancels return false so the parent keeps the
			// gesture.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Converts the touch into layout coordinates by removing padding and adding the scroll
			// offset.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// If several links overlap at this offset, the first one returned is used.
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				// A touch on plain text drops any link highlight and returns false, so the row
				// around the view gets the tap.
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				// On DOWN the link is highlighted by selecting its span's range.
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			return true;
		}
	}
}
