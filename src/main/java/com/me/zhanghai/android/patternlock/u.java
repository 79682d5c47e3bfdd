package com.me.zhanghai.android.patternlock;

/**
 * Display mode of a {@link PatternView}: g while drawing or correct, a for a wrong pattern.
 */
public enum u {
    g,
    a
}
