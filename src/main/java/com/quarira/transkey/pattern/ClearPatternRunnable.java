/*
 * When run, wipes the manager's pattern view unless patternInProgress is set, so a delayed clear
 * does not erase a pattern being drawn.
 */
package com.quarira.transkey.pattern;

class ClearPatternRunnable implements Runnable {
    final TransKeyPatternManager manager;

    ClearPatternRunnable(TransKeyPatternManager transKeyPatternManager) {
        this.manager = transKeyPatternManager;
    }

    public void run() {
        if (!this.manager.patternInProgress) {
            this.manager.patternView.clearPattern();
        }
    }
}
