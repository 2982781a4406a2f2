/*
 * Wraps one native Rime session handle behind a RimeBackend, checking arguments and the closed
 * state before each call and turning backend refusals into IllegalStateException or an empty
 * commit string. Every public operation except handleForTest locks the instance, so calls on one
 * session run one at a time. setSurroundingText stores the text before the cursor, and
 * recordCommittedText later reads it as left context when it sends prediction-learning pairs
 * through a session property. close destroys the handle and then tells the owning runtime.
 */
package com.jalvivel.rime;

import java.util.List;

/// 单个Rime输入会话。
public final class RimeSession implements RimeInputSession {
  /**
   * Limits are in code points, not chars; the before-cursor cap also limits how much committed
   * text recordCommittedText reads, and the prediction cap limits both its left context and each
   * candidate it sends.
   */
  private static final int MAX_BEFORE_CURSOR_CODE_POINTS = 64;
  private static final int MAX_AFTER_CURSOR_CODE_POINTS = 32;
  private static final int MAX_INPUT_CODE_POINTS = 256;
  private static final int MAX_PREDICTION_CONTEXT_CODE_POINTS = 8;
  /**
   * X11-style keysyms for Return and BackSpace, sent through processKey with no modifiers.
   */
  private static final int XK_RETURN = 0xFF0D;
  private static final int XK_BACKSPACE = 0xFF08;
  private static final String PREDICTION_OPTION = "prediction";
  private static final String TRADITIONAL_CHINESE_OPTION = "traditionalization";
  private static final String BEFORE_CURSOR_PROPERTY = "jalvivel_before_cursor";
  private static final String AFTER_CURSOR_PROPERTY = "jalvivel_after_cursor";
  private static final String LEARNING_PROPERTY = "jalvivel_prediction_learning";
  private final RimeRuntime owner;
  private final RimeBackend backend;
  private final long handle;
  /**
   * True when the last after-cursor value published to the backend was empty, so repeated empty
   * values are not sent again.
   */
  private boolean afterCursorKnownEmpty;
  /**
   * Left context from the latest setSurroundingText, at most 64 code points; empty until the first
   * call.
   */
  private String beforeCursor = "";
  private boolean closed;

  public RimeSession(RimeRuntime owner, RimeBackend backend, long handle) {
    this.owner = owner;
    this.backend = backend;
    this.handle = handle;
  }

  /**
   * Letters, digits and U+00B7 count as phrase text; anything else, such as a space or
   * punctuation, ends a phrase or candidate during learning.
   */
  private static boolean isPredictionText(int codePoint) {
    return Character.isLetterOrDigit(codePoint) || codePoint == 0x00B7;
  }

  private void requireOpen() {
    if (closed) throw new IllegalStateException("Rime session is closed");
  }

  private static void validateContext(String text, int limit, String name) {
    if (text == null) throw new NullPointerException(name);
    if (text.codePointCount(0, text.length()) > limit) {
      throw new IllegalArgumentException(name + " exceeds " + limit + " code points");
    }
  }

  private static void validateInput(String keys) {
    if (keys == null) throw new NullPointerException("input");
    if (keys.codePointCount(0, keys.length()) > MAX_INPUT_CODE_POINTS) {
      throw new IllegalArgumentException("input exceeds " + MAX_INPUT_CODE_POINTS + " code points");
    }
  }

  @Override
  public synchronized void appendKeys(String keys) {
    requireOpen();
    validateInput(keys);
    if (!backend.simulateKeys(handle, keys)) throw new IllegalStateException("Rime rejected key sequence");
  }

  @Override
  public synchronized void backspace() {
    requireOpen();
    if (!backend.processKey(handle, XK_BACKSPACE, 0)) {
      throw new IllegalStateException("Rime rejected backspace");
    }
  }

  @Override
  public synchronized void clear() {
    requireOpen();
    backend.clearComposition(handle);
  }

  @Override
  public void close() {
    // The closed check and the destroy call run under the lock, and the owner is notified after
    // the lock is released; a repeat close after a successful one returns before destroying or
    // notifying again.
    synchronized (this) {
      if (closed) return;
      backend.destroySession(handle);
      closed = true;
    }
    owner.onSessionClosed(this);
  }

  @Override
  public synchronized String commitComposition() {
    requireOpen();
    // A false result means nothing was committed, and the caller gets an empty string rather than
    // an exception.
    if (!backend.commitComposition(handle)) return "";
    return backend.getCommit(handle);
  }

  @Override
  public synchronized String commitRawInput() {
    requireOpen();
    // Sending Return commits the raw input as typed; if Rime does not handle the key, an empty
    // string is returned.
    if (!backend.processKey(handle, XK_RETURN, 0)) return "";
    return backend.getCommit(handle);
  }

  @Override
  public synchronized List<RimeCandidate> getAllCandidates() {
    requireOpen();
    return backend.getAllCandidates(handle);
  }

  @Override
  public synchronized List<RimeCandidate> getCandidates(int offset, int limit) {
    requireOpen();
    if (offset < 0) throw new IllegalArgumentException("offset must be non-negative");
    // The upper bound of 101 lets a caller ask for a page of 100 plus one extra item to learn
    // whether more exist.
    if (limit < 1 || limit > 101) throw new IllegalArgumentException("limit must be between 1 and 101");
    return backend.getCandidates(handle, offset, limit);
  }

  /// 验证专用：返回 Rime 原生会话句柄。
  public long handleForTest() {
    return handle;
  }

  @Override
  public synchronized void recordCommittedText(String text) {
    requireOpen();
    if (text == null) throw new NullPointerException("text");
    if (text.isEmpty()) throw new IllegalArgumentException("text must not be empty");
    // Committed text is cut to 64 code points; only the last 8 code points of the stored left
    // context are kept, and text0 holds both, with committed text starting at contextStart.
    int[] inserted = text.codePoints().limit(MAX_BEFORE_CURSOR_CODE_POINTS).toArray();
    int[] before = beforeCursor.codePoints().toArray();
    int contextStart = Math.min(MAX_PREDICTION_CONTEXT_CODE_POINTS, before.length);
    int[] text0 = new int[contextStart + inserted.length];
    System.arraycopy(before, before.length - contextStart, text0, 0, contextStart);
    System.arraycopy(inserted, 0, text0, contextStart, inserted.length);
    // 候选绑定为“已存在上下文加光标前上一个词完整候选词”。
    for (int boundary = contextStart; boundary < text0.length; boundary++) {
      if (!isPredictionText(text0[boundary])) continue;
      // The first committed position may look back up to 8 code points into the old context, later
      // ones only 2; e.g. with 你好 before the cursor and 世界 committed, boundary 2 (世) sends
      // candidate 世界 with previous 好 and 你好, and boundary 3 (界) sends candidate 界 with previous 世
      // and 好世.
      int phraseMaximum = boundary == contextStart
          ? MAX_PREDICTION_CONTEXT_CODE_POINTS
          : 2;
      int phraseStart = boundary;
      while (
          phraseStart > 0
              && boundary - phraseStart < phraseMaximum
              && isPredictionText(text0[phraseStart - 1])
      ) {
        phraseStart--;
      }
      // A candidate runs at most 8 code points from the boundary and stops at the first non-phrase
      // character.
      int candidateEnd = boundary;
      while (
          candidateEnd < text0.length
              && isPredictionText(text0[candidateEnd])
              && candidateEnd - boundary < MAX_PREDICTION_CONTEXT_CODE_POINTS
      ) {
        candidateEnd++;
      }
      if (candidateEnd == boundary) continue;
      String candidate = new String(
          text0,
          boundary,
          candidateEnd - boundary
      );
      // One property write per previous-phrase length, from 1 up to the look-back; when the
      // character before the boundary is not phrase text, nothing is sent for that boundary.
      for (int start = 1; start <= boundary - phraseStart; start++) {
        String previous = new String(text0, boundary - start, start);
        // 每个原生词都作为自己上一个字的显式后继种子。
        backend.setProperty(
            handle,
            LEARNING_PROPERTY,
            previous + "\t" + candidate
        );
      }
    }
  }

  @Override
  public synchronized void replaceInput(String input) {
    requireOpen();
    validateInput(input);
    if (!backend.setInput(handle, input)) throw new IllegalStateException("Rime rejected input");
  }

  @Override
  public synchronized String selectCandidate(int index) {
    requireOpen();
    if (index < 0) throw new IllegalArgumentException("candidate index must be non-negative");
    // Only the sign is checked here; the backend decides whether the index exists.
    if (!backend.selectCandidate(handle, index)) throw new IllegalStateException("Rime rejected candidate selection");
    return backend.getCommit(handle);
  }

  @Override
  public synchronized void setPredictionEnabled(boolean enabled) {
    requireOpen();
    backend.setOption(handle, PREDICTION_OPTION, enabled);
  }

  @Override
  public synchronized void setSurroundingText(String beforeCursor, String afterCursor) {
    requireOpen();
    validateContext(beforeCursor, MAX_BEFORE_CURSOR_CODE_POINTS, "beforeCursor");
    validateContext(afterCursor, MAX_AFTER_CURSOR_CODE_POINTS, "afterCursor");
    // The flag is cleared before publishing, so if setProperty throws, the next call publishes
    // again instead of skipping an empty value.
    if (!afterCursor.isEmpty() || !afterCursorKnownEmpty) {
      afterCursorKnownEmpty = false;
      backend.setProperty(handle, AFTER_CURSOR_PROPERTY, afterCursor);
      afterCursorKnownEmpty = afterCursor.isEmpty();
    }
    // 光标左侧上下文来自当前光标，必须每轮发布。
    backend.setProperty(handle, BEFORE_CURSOR_PROPERTY, beforeCursor);
    // Stored only after both properties are published, so a throwing backend leaves the previous
    // left context for learning.
    this.beforeCursor = beforeCursor;
  }

  @Override
  public synchronized void setTraditionalChineseEnabled(boolean enabled) {
    requireOpen();
    backend.setOption(handle, TRADITIONAL_CHINESE_OPTION, enabled);
  }

  @Override
  public synchronized RimeSnapshot snapshot() {
    requireOpen();
    RimeSnapshot result = backend.snapshot(handle);
    // A null backend snapshot becomes an exception, so callers never receive null.
    if (result == null) throw new IllegalStateException("Rime context is unavailable");
    return result;
  }
}
