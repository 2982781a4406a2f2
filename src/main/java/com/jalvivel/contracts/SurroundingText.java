/*
 * Holds the text just before and just after the cursor, each non-null and capped in Unicode code
 * points rather than chars: 64 before and 32 after. Instances compare by both strings.
 */
package com.jalvivel.contracts;

import java.util.Objects;

/** 光标前后的上下文文本。 */
public final class SurroundingText {
  /** 空上下文。 */
  public static final SurroundingText EMPTY = new SurroundingText("", "");

  /** 可采集的光标前最大码位数。 */
  private static final int MAX_BEFORE_CURSOR_CODE_POINTS = 64;

  /** 可采集的光标后最大码位数。 */
  private static final int MAX_AFTER_CURSOR_CODE_POINTS = 32;

  private final String beforeCursor;
  private final String afterCursor;

  /** 创建上下文。 */
  public SurroundingText(String beforeCursor, String afterCursor) {
    this.beforeCursor = Objects.requireNonNull(beforeCursor, "beforeCursor");
    this.afterCursor = Objects.requireNonNull(afterCursor, "afterCursor");
    // Counting code points lets a run of 64 emoji, 128 chars long, pass, while 65 characters of
    // any kind fail.
    if (beforeCursor.codePointCount(0, beforeCursor.length()) > MAX_BEFORE_CURSOR_CODE_POINTS) {
      throw new IllegalArgumentException("beforeCursor exceeds " + MAX_BEFORE_CURSOR_CODE_POINTS + " code points");
    }
    if (afterCursor.codePointCount(0, afterCursor.length()) > MAX_AFTER_CURSOR_CODE_POINTS) {
      throw new IllegalArgumentException("afterCursor exceeds " + MAX_AFTER_CURSOR_CODE_POINTS + " code points");
    }
  }

  /** 返回 after Cursor。 */
  public String getAfterCursor() {
    return afterCursor;
  }

  /** 返回 before Cursor。 */
  public String getBeforeCursor() {
    return beforeCursor;
  }

  @Override
  public boolean equals(Object value) {
    if (!(value instanceof SurroundingText)) {
      return false;
    }
    SurroundingText other = (SurroundingText) value;
    return beforeCursor.equals(other.beforeCursor) && afterCursor.equals(other.afterCursor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(beforeCursor, afterCursor);
  }
}
