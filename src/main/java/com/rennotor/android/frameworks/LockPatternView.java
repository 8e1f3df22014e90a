/*
 * Turns touches into an ordered list of distinct grid cells and draws the grid from that list.
 * onTouchEvent passes each sampled point to addCellAt, which hit-tests it with cellAt and appends
 * any cell not yet in the list. onDraw reads the same list and the wrong flag. The list outlives
 * the lift, so it stays on screen until clearPattern or the next touch down, and setPatternWrong
 * recolours it in place.
 */
package com.rennotor.android.frameworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern. A touch down starts a new pattern, each
 * dot passed is added once, and lifting the finger hands the pattern to the listener.
 */
public class LockPatternView extends View {

    private static final int COLOR_DOT = Color.GRAY;
    private static final int COLOR_PATH = Color.GREEN;
    private static final int COLOR_WRONG = Color.RED;

    /**
     * A cell of the grid. There is one shared Cell per position, so cells compare by identity.
     */
    public static class Cell {
        /**
         * Built once in the static block: index i holds row i / 3 and column i % 3, so index 5 is
         * row 1, column 2.
         */
        private static final Cell[] sCells = new Cell[9];
        static {
            for (int i = 0; i < 9; i++) {
                sCells[i] = new Cell(i / 3, i % 3);
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /**
         * Both arguments must be 0 to 2, and the index is row * 3 + column, so of(2, 1) reads
         * index 7. Returning the shared instance lets List.contains and List.equals compare cells
         * by identity.
         */
        public static Cell of(int row, int column) {
            return sCells[row * 3 + column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were passed, without repeats; emptied only by clearPattern, which a
     * touch down also calls.
     */
    private final List<Cell> mPattern = new ArrayList<Cell>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mOnPatternListener;
    private boolean mInStealthMode;
    private boolean mTactileFeedbackEnabled;
    /**
     * Set by setPatternWrong and reset by clearPattern; it switches to the wrong colour and shows
     * the path even in stealth mode.
     */
    private boolean mPatternWrong;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * In stealth mode the drawn path is not shown; a wrong pattern still is.
     */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Shows the current pattern as wrong until the next one is started or it is cleared.
     */
    public void setPatternWrong() {
        mPatternWrong = true;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mPatternWrong = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes nothing, which is how a lockout stops input.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // fall through: the touched dot starts the pattern
            case MotionEvent.ACTION_MOVE:
                // Fast moves are batched into one event, so the historical points are replayed
                // first, in order, to keep a dot crossed between deliveries from being skipped.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The list is not cleared here, so the pattern stays drawn for the listener to
                // mark wrong; the copy keeps a later clear from changing what the listener holds.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                }
                return true;
        }
        return false;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // A dot already in the path is ignored, so crossing it again adds nothing and gives no
        // haptic pulse.
        if (cell != null && !mPattern.contains(cell)) {
            mPattern.add(cell);
            if (mTactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            invalidate();
        }
    }

    /**
     * @return the cell whose dot is under the point, or null between the dots.
     */
    private Cell cellAt(float x, float y) {
        float width = getWidth() / 3f;
        float height = getHeight() / 3f;
        // The cast truncates toward zero, so a point just left of or above the view would give 0;
        // the sign checks reject it, and 3 means past the right or bottom edge.
        int row = (int) (y / height);
        int column = (int) (x / width);
        if (x < 0 || y < 0 || row > 2 || column > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // Only points within a third of the smaller cell side count. In a 300 by 300 view, column
        // 1 is centred at 150 with radius about 33: x 180 hits it, x 190 falls between dots.
        float radius = Math.min(width, height) / 3f;
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    private float centerX(int column) {
        return getWidth() * (column + 0.5f) / 3f;
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is a twenty-fourth of the smaller side, doubled in the path, and is also
        // the line width: a 240-pixel view gives 10, or 20 in the path.
        float dot = Math.min(getWidth(), getHeight()) / 24f;
        boolean showPath = !mInStealthMode || mPatternWrong;
        mPaint.setStrokeWidth(dot);
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i / 3, i % 3);
            boolean inPath = showPath && mPattern.contains(cell);
            mPaint.setColor(inPath ? (mPatternWrong ? COLOR_WRONG : COLOR_PATH) : COLOR_DOT);
            canvas.drawCircle(centerX(cell.mColumn), centerY(cell.mRow), inPath ? dot * 2 : dot, mPaint);
        }
        if (showPath) {
            mPaint.setColor(mPatternWrong ? COLOR_WRONG : COLOR_PATH);
            // Starting at 1 joins each cell to the one before it, so a one-cell pattern draws no
            // line.
            for (int i = 1; i < mPattern.size(); i++) {
                Cell from = mPattern.get(i - 1);
                Cell to = mPattern.get(i);
                canvas.drawLine(centerX(from.mColumn), centerY(from.mRow),
                        centerX(to.mColumn), centerY(to.mRow), mPaint);
            }
        }
    }

}
