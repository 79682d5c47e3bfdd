package com.quarira.transkey;

import android.content.Intent;

/**
 * Receives the result of a keypad or pattern entry.
 */
public interface ITransKeyActionListener {
    void done(Intent data);

    void cancel(Intent data);
}
