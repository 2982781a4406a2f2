package com.jalvivel.pinyin;

public final class R {

    private R() {
    }
}
