package com.quarira.transkey;

/**
 * Hides the last typed key behind the mask image once the hide delay has passed.
 */
class HideTimerTask implements Runnable {
    final TransKeyView transKeyView;

    HideTimerTask(TransKeyView transKeyView) {
        this.transKeyView = transKeyView;
    }

    public void run() {
        this.transKeyView.ReplaceLastCharToAsterisk();
    }
}
