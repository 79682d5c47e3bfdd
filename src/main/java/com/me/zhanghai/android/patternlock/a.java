package com.me.zhanghai.android.patternlock;

import java.util.List;

/**
 * Listener of a {@link PatternView}.
 */
public interface a {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<l> pattern);

    void onPatternDetected(List<l> pattern);
}
