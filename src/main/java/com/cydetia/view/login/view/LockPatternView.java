/*
 * Tracks one drawn pattern in two linked structures, the ordered pattern list and the joined grid.
 * join fills both at once and clearPattern empties both at once. Touch events feed addCellAt,
 * which maps a point to a cell, accepts it only inside a circle around that dot's centre, and
 * fills in a skipped middle dot. The listener gets copies of the list as cells are added and when
 * the finger lifts. onDraw reads the same state, the last finger position and the display mode,
 * and the view measures itself square to the smaller side.
 */
package com.cydetia.view.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern by dragging from dot to dot. When
 * the finger lifts, the listener gets the cells in the order they were joined; a dot passed over
 * between two joined dots is joined too.
 */
public class LockPatternView extends View {

	/** One dot of the grid. */
	public static class Cell {
		/**
		 * Holds one instance per position, so Cell.of always returns the same object for a row and
		 * column. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the drawn pattern is shown. */
	public enum DisplayMode {
		Correct, Wrong
	}

	/** Told as the user draws. */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * A capacity of 9 suffices because each cell can be joined at most once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * True exactly for the cells in pattern; addCellAt uses it to refuse joining a dot a second
	 * time.
	 */
	private final boolean[][] joined = new boolean[3][3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * While false, onTouchEvent returns false for every event and the pattern shown stays
	 * untouched.
	 */
	private boolean inputEnabled = true;
	/**
	 * True while the finger is drawing, which makes onDraw add a line from the last dot to the
	 * finger.
	 */
	private boolean inProgress = false;
	private float fingerX, fingerY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				joined[i][j] = false;
			}
		}
		// The display mode is reset as well, so a pattern shown as Wrong turns white again when
		// cleared.
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	/** The pattern as the digits of its cells in order, each row * 3 + column (0 to 8). */
	public static String patternToPatternString(List<Cell> pattern) {
		// Digits are the cells' positions in order, with null giving "". For example, (0,0),
		// (0,1), (0,2), (1,1) gives "0124".
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller measured side is used for both sides, so the 3x3 cells come out square.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the events go to the parent while input is off.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts over, even while a finished pattern is still on screen.
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				fingerX = event.getX();
				fingerY = event.getY();
				// A touch that does not land on a dot starts nothing yet; the pattern then begins
				// in moveTo when the finger reaches one.
				if (addCellAt(fingerX, fingerY)) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
					notifyCellAdded();
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The points batched since the last event are replayed first, so a fast swipe does
				// not skip dots.
				for (int i = 0; i < event.getHistorySize(); i++) {
					moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				moveTo(event.getX(), event.getY());
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A lift with no dot joined reports nothing.
				if (!pattern.isEmpty()) {
					inProgress = false;
					invalidate();
					if (listener != null) {
						// The listener gets a copy, so it cannot change the view's own list.
						listener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				return true;
			default:
				return false;
		}
	}

	private void moveTo(float x, float y) {
		fingerX = x;
		fingerY = y;
		// Checked before adding, so onPatternStart fires when the first dot is reached by moving
		// rather than by touching down.
		boolean wasEmpty = pattern.isEmpty();
		if (addCellAt(x, y)) {
			if (wasEmpty) {
				inProgress = true;
				if (listener != null) {
					listener.onPatternStart();
				}
			}
			notifyCellAdded();
		}
	}

	private void notifyCellAdded() {
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	/** Joins the dot under (x, y), and the dot between it and the last one if passed over. */
	private boolean addCellAt(float x, float y) {
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		// Before layout the width and height are 0, and no dot can be hit.
		if (cellW <= 0 || cellH <= 0) {
			return false;
		}
		// For example, a width of 300 gives cellW 100, so x = 250 lands in column 2.
		int column = (int) (x / cellW);
		int row = (int) (y / cellH);
		if (row < 0 || row > 2 || column < 0 || column > 2 || joined[row][column]) {
			return false;
		}
		float dx = x - (column + 0.5f) * cellW;
		float dy = y - (row + 0.5f) * cellH;
		// The hit circle is 35% of the smaller cell side, 35 px for a 100 px cell. In cell (1,1),
		// the point (150,160) is 10 px from the centre and hits. The point (110,110) is 40 px off
		// on each axis, and 3200 > 1225, so it misses. This way a diagonal drag between dots does
		// not catch the corners of other cells.
		float radius = Math.min(cellW, cellH) * 0.35f;
		if (dx * dx + dy * dy > radius * radius) {
			return false;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = row - last.getRow();
			int dColumn = column - last.getColumn();
			// Differences lie between -2 and 2, so both being even means a dot sits exactly
			// halfway. (0,0) to (0,2) passes (0,1), and (0,0) to (2,2) passes (1,1); (0,0) to
			// (1,2) has no middle dot. A zero difference in both is impossible, because the same
			// cell is already joined and was refused above.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				if (!joined[midRow][midColumn]) {
					// The middle dot is joined before the new one, so the order is last, middle,
					// new.
					join(Cell.of(midRow, midColumn));
				}
			}
		}
		join(Cell.of(row, column));
		return true;
	}

	private void join(Cell cell) {
		joined[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		// Dots are drawn at 30% of the smaller cell side, a little smaller than the 35% hit circle
		// in addCellAt.
		float radius = Math.min(cellW, cellH) * 0.3f;
		// A Wrong pattern is drawn red; a Correct one white.
		int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xFF, 0x4C, 0x50) : Color.WHITE;

		// the lines between the joined dots, and from the last one to the finger
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 4);
		paint.setColor(color);
		// Draws one segment between each pair of consecutive cells, so a single joined cell draws
		// no segment.
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1);
			Cell b = pattern.get(i);
			canvas.drawLine((a.getColumn() + 0.5f) * cellW, (a.getRow() + 0.5f) * cellH,
					(b.getColumn() + 0.5f) * cellW, (b.getRow() + 0.5f) * cellH, paint);
		}
		// The line to the finger appears only while drawing; after the lift only the joined
		// segments remain.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine((last.getColumn() + 0.5f) * cellW, (last.getRow() + 0.5f) * cellH, fingerX, fingerY, paint);
		}

		// the dots: a ring each, filled in the middle when joined
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float cx = (column + 0.5f) * cellW;
				float cy = (row + 0.5f) * cellH;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(radius / 10 + 1);
				// Unjoined dots are drawn as translucent white rings, while joined ones take the
				// mode colour and a filled centre.
				paint.setColor(joined[row][column] ? color : Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
				canvas.drawCircle(cx, cy, radius, paint);
				if (joined[row][column]) {
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius / 3, paint);
				}
			}
		}
	}
}
