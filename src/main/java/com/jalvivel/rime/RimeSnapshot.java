/*
 * Holds one immutable view of a Rime context: raw input, preedit text with cursor and selection,
 * the highlighted index, and a candidate list built from parallel text and comment arrays. UTF-8
 * byte offsets are turned into Java char offsets in the constructor, and a bad offset or a
 * reversed selection rejects the whole snapshot.
 */
package com.jalvivel.rime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/// Rime候选和编辑状态快照。
public final class RimeSnapshot {
  private final List<RimeCandidate> candidates;
  private final String input;
  private final int highlightedIndex;
  private final String preedit;
  private final int preeditCursor;
  private final int preeditSelectionStart;
  private final int preeditSelectionEnd;

  /// 创建时立即转换偏移量；不保留UTF-8索引。
  public RimeSnapshot(
      String input,
      String preedit,
      int preeditCursorUtf8,
      int preeditSelectionStartUtf8,
      int preeditSelectionEndUtf8,
      int highlightedIndex,
    String[] texts,
    String[] comments
  ) {
    Objects.requireNonNull(input, "input");
    this.input = input;
    Objects.requireNonNull(preedit, "preedit");
    this.preedit = preedit;
    this.preeditCursor = utf8OffsetToUtf16(preedit, preeditCursorUtf8);
    this.preeditSelectionStart = utf8OffsetToUtf16(preedit, preeditSelectionStartUtf8);
    this.preeditSelectionEnd = utf8OffsetToUtf16(preedit, preeditSelectionEndUtf8);
    // Compared after conversion, which keeps their order because offsets grow together in both
    // encodings.
    if (preeditSelectionStart > preeditSelectionEnd) {
      throw new IllegalArgumentException("preedit selection is reversed");
    }
    // Stored as given, with no range check against the candidates.
    this.highlightedIndex = highlightedIndex;
    if (texts.length != comments.length) {
      throw new IllegalArgumentException("candidate text/comment size mismatch");
    }
    List<RimeCandidate> values = new ArrayList<>(texts.length);
    for (int index = 0; index < texts.length; index++) {
      // Each candidate gets its array position as its index.
      values.add(new RimeCandidate(texts[index], comments[index], index));
    }
    this.candidates = Collections.unmodifiableList(values);
  }

  private static int utf8Length(int codePoint) {
    if (codePoint <= 0x7F) return 1;
    if (codePoint <= 0x7FF) return 2;
    // Code points above U+FFFF take 4 UTF-8 bytes but 2 Java chars.
    if (codePoint <= 0xFFFF) return 3;
    return 4;
  }

  /**
   * Walks code points, adding each one's UTF-8 byte length and UTF-16 char count, until the byte
   * count reaches target; for "a中b", byte offset 4 maps to char 2, byte offset 2 falls inside 中
   * and throws, and byte offset 5, the end, returns 3.
   */
  private static int utf8OffsetToUtf16(String text, int target) {
    if (target < 0) throw new IllegalArgumentException("negative UTF-8 offset");
    int utf8 = 0;
    int utf16 = 0;
    while (utf16 < text.length()) {
      if (utf8 == target) return utf16;
      int codePoint = text.codePointAt(utf16);
      utf8 += utf8Length(codePoint);
      utf16 += Character.charCount(codePoint);
    }
    if (utf8 != target) {
      throw new IllegalArgumentException("UTF-8 offset is outside text or splits a code point");
    }
    return text.length();
  }

  public List<RimeCandidate> getCandidates() {
    return candidates;
  }

  public int getHighlightedIndex() {
    return highlightedIndex;
  }

  public String getInput() {
    return input;
  }

  public String getPreedit() {
    return preedit;
  }

  public int getPreeditCursor() {
    return preeditCursor;
  }

  public int getPreeditSelectionEnd() {
    return preeditSelectionEnd;
  }

  public int getPreeditSelectionStart() {
    return preeditSelectionStart;
  }
}
