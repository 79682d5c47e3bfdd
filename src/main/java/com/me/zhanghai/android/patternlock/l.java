package com.me.zhanghai.android.patternlock;

/**
 * A cell of the 3x3 pattern grid; B is its index, row * 3 + column.
 */
public class l {
    private static final l[] CELLS = new l[9];

    static {
        for (int i = 0; i < CELLS.length; i++) {
            CELLS[i] = new l(i);
        }
    }

    public final int B;

    private l(int index) {
        this.B = index;
    }

    public static l of(int row, int column) {
        return CELLS[row * 3 + column];
    }

    public int getRow() {
        return B / 3;
    }

    public int getColumn() {
        return B % 3;
    }
}
