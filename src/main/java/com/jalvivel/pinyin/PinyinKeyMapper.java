/*
 * Picks one of RimePinyinSessionFactory's three static key-translation routines by an integer
 * fixed at construction, so one mapper class can serve English, full or nine-key input.
 */
package com.jalvivel.pinyin;

import com.jalvivel.rime.internal.InputKeyMapper;

public final class PinyinKeyMapper implements InputKeyMapper {
    // 0 selects English, 1 full pinyin, anything else nine-key pinyin.
    public final int kind;

    public PinyinKeyMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final String map(String keyCaps) {
        if (kind == 0) {
            return RimePinyinSessionFactory.mapEnglish(keyCaps);
        } else if (kind == 1) {
            return RimePinyinSessionFactory.mapFullPinyin(keyCaps);
        } else {
            return RimePinyinSessionFactory.mapNineKey(keyCaps);
        }
    }
}
