/*
 * Holds composing text with a cursor and a selection range, all as char offsets into the text. The
 * constructor rejects any offset outside the text or between the two halves of a surrogate pair.
 * The cursor is not required to lie inside the selection.
 */
package com.jalvivel.contracts;

import java.util.Objects;

/** 预编辑文本。选择边界使用 Java 字符偏移。 */
public final class Preedit {
  private final String text;
  private final int cursor;
  private final int selectionStart;
  private final int selectionEnd;

  /** 空预编辑。 */
  public static final Preedit EMPTY = new Preedit("", 0, 0, 0);

  /** 创建预编辑并验证边界。 */
  public Preedit(String text, int cursor, int selectionStart, int selectionEnd) {
    // Null text is rejected before the offsets are checked, since validateOffset reads its length.
    this.text = Objects.requireNonNull(text, "text");
    validateOffset(text, cursor, "cursor");
    validateOffset(text, selectionStart, "selectionStart");
    validateOffset(text, selectionEnd, "selectionEnd");
    // Equal start and end pass this check.
    if (selectionStart > selectionEnd) {
      throw new IllegalArgumentException("selectionStart must not exceed selectionEnd");
    }
    this.cursor = cursor;
    this.selectionStart = selectionStart;
    this.selectionEnd = selectionEnd;
  }

  /** 返回 cursor。 */
  public int getCursor() {
    return cursor;
  }

  /** 返回 selection End。 */
  public int getSelectionEnd() {
    return selectionEnd;
  }

  /** 返回 selection Start。 */
  public int getSelectionStart() {
    return selectionStart;
  }

  /** 返回 text。 */
  public String getText() {
    return text;
  }

  @Override
  public boolean equals(Object value) {
    if (!(value instanceof Preedit)) {
      return false;
    }
    Preedit other = (Preedit) value;
    return text.equals(other.text)
        && cursor == other.cursor
        && selectionStart == other.selectionStart
        && selectionEnd == other.selectionEnd;
  }

  @Override
  public int hashCode() {
    return Objects.hash(text, cursor, selectionStart, selectionEnd);
  }

  /** 返回文本是否为空。 */
  public boolean isEmpty() {
    return text.isEmpty();
  }

  private static void validateOffset(String text, int offset, String name) {
    if (offset < 0 || offset > text.length()) {
      throw new IllegalArgumentException(name + " is outside preedit text");
    }
    // Offsets 0 and the text length are never split points, so they skip this test. Example: for
    // "a" followed by one emoji, the length is 3; offsets 0, 1 and 3 pass, but 2 sits between the
    // high and low surrogate and throws.
    if (offset > 0
        && offset < text.length()
        && Character.isHighSurrogate(text.charAt(offset - 1))
        && Character.isLowSurrogate(text.charAt(offset))) {
      throw new IllegalArgumentException(name + " splits a surrogate pair");
    }
  }
}
