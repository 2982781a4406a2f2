package com.jalvivel.handwriting;

/** Empty resource holder. */
public final class R {
  private R() {}
}
