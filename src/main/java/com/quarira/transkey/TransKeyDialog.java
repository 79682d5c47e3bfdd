package com.quarira.transkey;

/**
 * Settings the dialog keypad shares with its key grid.
 */
public class TransKeyDialog {
    /** Symbols the symbol pad shows as blank keys (none unless the host disables some). */
    public static String dummyString = "";
}
