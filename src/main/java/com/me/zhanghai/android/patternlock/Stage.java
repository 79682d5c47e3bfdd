package com.me.zhanghai.android.patternlock;

/**
 * Stage of a pattern entry screen: DrawTooShort, the pattern drawn was too short.
 */
public enum Stage {
    DrawTooShort
}
