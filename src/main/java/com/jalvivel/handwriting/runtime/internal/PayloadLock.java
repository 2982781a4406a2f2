/*
 * Holds three expected SHA-256 values, for the model, provenance and native library, as
 * 64-character lowercase hex, the form requireHash compares against.
 */
package com.jalvivel.handwriting.runtime.internal;

/** Expected SHA-256 hashes of the three handwriting payload artifacts. */
final class PayloadLock {
  static final String MODEL_SHA256 =
      "545906d1c249414ec76ab371dae8b7598cbfe1826890169b1beb58ace27765af";
  static final String PROVENANCE_SHA256 =
      "cda8b76fcabb442b4ea3bc794e109baef239d845c07d5f5975df6057bf9d09d2";
  static final String NATIVE_LIBRARY_SHA256 =
      "8b451088d59ef1ed74e772370bf70823ecea94fc17396ebce895d871eb145e92";

  private PayloadLock() {}
}
