package com.jalvivel.basicinput;

public final class R {
    private R() {
    }
}
