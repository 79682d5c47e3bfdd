package com.me.zhanghai.android.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots the user joins into a pattern with one stroke. Each cell the stroke reaches
 * (and a cell it jumps over in a straight line) is added once; lifting the finger ends the pattern.
 */
public class PatternView extends View {
    private static final int ERROR_COLOR = 0xFFF44336;
    private static final float HIT_RADIUS_RATIO = 0.35f;

    /** Colour of the cells in the pattern. */
    protected int patternCellColor = 0xFF3F51B5;
    /** Colour of the cells not (yet) in the pattern. */
    protected int regularCellColor = 0xFF9E9E9E;
    /** Line colour while drawing, and the one a wrong pattern's colour gives way to. */
    protected int pathColor = 0xFF3F51B5;
    /** Line colour in use. */
    protected int currentPathColor = 0xFF3F51B5;
    /** Talk-back: each cell added is announced. */
    protected boolean talkBack;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[] drawn = new boolean[9];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean inProgress;
    private float dotSizeRatio = 0.2f;
    private float lineSizeRatio = 0.05f;
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        currentPathColor = mode == DisplayMode.Wrong ? ERROR_COLOR : pathColor;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDotSizeRatio(float ratio) {
        dotSizeRatio = ratio;
        invalidate();
    }

    public void setLineSizeRatio(float ratio) {
        lineSizeRatio = ratio;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        Arrays.fill(drawn, false);
        setDisplayMode(DisplayMode.Correct);
    }

    public void addCellToPattern(Cell cell) {
        drawn[cell.index] = true;
        pattern.add(cell);
        if (talkBack) {
            announceForAccessibility(String.valueOf(cell.index + 1));
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
        invalidate();
    }

    public void handleActionUp() {
        if (inProgress && !pattern.isEmpty()) {
            inProgress = false;
            if (listener != null) {
                listener.onPatternDetected(new ArrayList<Cell>(pattern));
            }
        }
        inProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                touchX = event.getX();
                touchY = event.getY();
                Cell cell = hitCell(touchX, touchY);
                if (cell != null) {
                    startPattern();
                    addCellToPattern(cell);
                } else if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startPattern() {
        inProgress = true;
        setDisplayMode(DisplayMode.Correct);
        if (listener != null) {
            listener.onPatternStart();
        }
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hitCell(x, y);
        if (cell != null && !drawn[cell.index]) {
            if (!inProgress) {
                startPattern();
            }
            if (!pattern.isEmpty()) {
                Cell last = pattern.get(pattern.size() - 1);
                int rowStep = cell.getRow() - last.getRow();
                int columnStep = cell.getColumn() - last.getColumn();
                if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                    Cell middle = Cell.of(last.getRow() + rowStep / 2, last.getColumn() + columnStep / 2);
                    if (!drawn[middle.index]) {
                        addCellToPattern(middle);
                    }
                }
            }
            addCellToPattern(cell);
        }
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private Cell hitCell(float x, float y) {
        if (cellWidth() <= 0 || cellHeight() <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
            return null;
        }
        float radius = Math.min(cellWidth(), cellHeight()) * HIT_RADIUS_RATIO;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        if (showPath && !pattern.isEmpty()) {
            linePaint.setColor(currentPathColor);
            linePaint.setStrokeWidth(cellSize * lineSizeRatio);
            Cell previous = null;
            for (Cell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()),
                            centerX(cell.getColumn()), centerY(cell.getRow()), linePaint);
                }
                previous = cell;
            }
            if (inProgress) {
                canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()), touchX, touchY, linePaint);
            }
        }
        for (int index = 0; index < 9; index++) {
            boolean inPattern = showPath && drawn[index];
            dotPaint.setColor(!inPattern ? regularCellColor : displayMode == DisplayMode.Wrong ? ERROR_COLOR : patternCellColor);
            canvas.drawCircle(centerX(index % 3), centerY(index / 3), cellSize * dotSizeRatio / 2, dotPaint);
        }
    }

    /**
     * Listener of a {@link PatternView}.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * A cell of the 3x3 pattern grid; index is row * 3 + column.
     */
    public static class Cell {
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < CELLS.length; i++) {
                CELLS[i] = new Cell(i);
            }
        }

        public final int index;

        private Cell(int index) {
            this.index = index;
        }

        public static Cell of(int row, int column) {
            return CELLS[row * 3 + column];
        }

        public int getRow() {
            return index / 3;
        }

        public int getColumn() {
            return index % 3;
        }
    }

    /**
     * Display mode of a {@link PatternView}: Correct while drawing or correct, Wrong for a wrong pattern.
     */
    public enum DisplayMode {
        Correct,
        Wrong
    }
}
