/*
 * Holds the outcome of one contact dictionary replacement: how many records were kept, how many
 * were dropped, and the lowercase hex SHA-256 of the written bytes, which must be non-null.
 */
package com.jalvivel.basicinput;

import java.util.Objects;

public final class ContactDictionaryResult {
  private final int acceptedCount;
  private final int droppedCount;
  private final String sha256;

  public ContactDictionaryResult(int acceptedCount, int droppedCount, String sha256) {
    this.acceptedCount = acceptedCount;
    this.droppedCount = droppedCount;
    this.sha256 = Objects.requireNonNull(sha256, "sha256");
  }

  public int getAcceptedCount() {
    return acceptedCount;
  }

  public int getDroppedCount() {
    return droppedCount;
  }

  public String getSha256() {
    return sha256;
  }
}
