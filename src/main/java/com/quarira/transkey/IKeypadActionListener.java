package com.quarira.transkey;

/**
 * Receives the keys a keypad view reports.
 */
public interface IKeypadActionListener {
    void onKey(KeyButton keyButton);

    void onDrawPopup(KeyButton keyButton);
}
