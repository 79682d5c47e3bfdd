package com.quarira.transkey;

/**
 * Settings the pop-over keypad shares with its key grid.
 */
public class TransKeyPopOver {
    /** Symbols the symbol pad shows as blank keys (none unless the host disables some). */
    public static String specialChars = "";
}
