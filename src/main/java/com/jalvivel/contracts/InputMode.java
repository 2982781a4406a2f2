/*
 * Input modes a session runs in; nine-key choices require PINYIN_9_KEY.
 */
package com.jalvivel.contracts;

public enum InputMode {
    PINYIN_26_KEY,
    PINYIN_9_KEY,
    STROKE_5_KEY,
    ENGLISH_WORD
}
