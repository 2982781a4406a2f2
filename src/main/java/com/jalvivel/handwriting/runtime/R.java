package com.jalvivel.handwriting.runtime;

/** Empty resource holder. */
public final class R {
  private R() {}
}
