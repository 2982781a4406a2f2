package com.jalvivel.rime;

public final class R {
    private R() {}
}
