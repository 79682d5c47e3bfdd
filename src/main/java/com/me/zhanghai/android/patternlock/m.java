package com.me.zhanghai.android.patternlock;

/**
 * Stage of a pattern entry screen: G, the pattern drawn was too short.
 */
public enum m {
    G
}
