package com.me.zhanghai.android.patternlock;

/**
 * Clears the pattern of a {@link BasePatternActivity}.
 */
class ClearPatternTask implements Runnable {
    final BasePatternActivity activity;

    ClearPatternTask(BasePatternActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.patternView.clearPattern();
    }
}
