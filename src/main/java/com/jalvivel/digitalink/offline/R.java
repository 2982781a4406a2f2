package com.jalvivel.digitalink.offline;

public final class R {
    private R() {}
}
