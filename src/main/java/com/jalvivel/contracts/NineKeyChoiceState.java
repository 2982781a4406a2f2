/*
 * Holds one immutable snapshot of a nine-key spelling selection: the typed digits with apostrophe
 * delimiters, the lowercase prefix already resolved from them, and the choices offered for the
 * next step. The constructor does all checking up front. It checks character sets first, then that
 * the prefix maps key by key onto the first consumed digits, then each choice against the digits
 * still left, so every built instance is consistent. Equality and hashing cover all six fields,
 * including the revision, while isEmpty ignores the revision.
 */
package com.jalvivel.contracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/** 九宫格文字选择的不可变状态。 */
public final class NineKeyChoiceState {
  /** 单次状态最多公开的选择数。 */
  public static final int MAX_CHOICES = 32;

  /** 没有选择时使用的空状态。 */
  public static final NineKeyChoiceState EMPTY =
      new NineKeyChoiceState(0, "", "", 0, false, Collections.emptyList());

  /**
   * Only required to be non-negative; two states that differ only here are unequal.
   */
  private final long revision;
  /**
   * Digits 2 to 9 with apostrophes as delimiters; apostrophes never count as digits.
   */
  private final String rawInput;
  private final String resolvedSpelling;
  private final int consumedDigitCount;
  private final boolean canStepBack;
  /**
   * Unmodifiable view over a private copy made in the constructor, so later changes to the
   * caller's list do not show here; the choice objects themselves are shared.
   */
  private final List<NineKeyChoice> choices;

  /** 创建状态并校验解析路径。 */
  public NineKeyChoiceState(
      long revision,
      String rawInput,
      String resolvedSpelling,
      int consumedDigitCount,
      boolean canStepBack,
      List<NineKeyChoice> choices) {
    if (revision < 0) {
      throw new IllegalArgumentException("revision must be non-negative");
    }
    this.revision = revision;
    this.rawInput = validateRawInput(rawInput);
    this.resolvedSpelling = validateResolvedSpelling(resolvedSpelling);
    // Counts non-apostrophe characters, which after validateRawInput are exactly the digits.
    int digitCount = countDigits(rawInput);
    if (consumedDigitCount < 0 || consumedDigitCount > digitCount) {
      throw new IllegalArgumentException("consumedDigitCount is outside raw input");
    }
    if (rawInput.isEmpty()
        && (!resolvedSpelling.isEmpty() || consumedDigitCount != 0 || canStepBack)) {
      throw new IllegalArgumentException("empty raw input cannot contain a resolution path");
    }
    // Runs after the character checks, so the keypad mapping inside only ever sees lowercase
    // letters and apostrophes.
    validateResolvedPath(rawInput, resolvedSpelling, consumedDigitCount, canStepBack);
    Objects.requireNonNull(choices, "choices");
    if (choices.size() > MAX_CHOICES) {
      throw new IllegalArgumentException("choices exceed " + MAX_CHOICES);
    }
    ArrayList<NineKeyChoice> copy = new ArrayList<>(choices.size());
    HashSet<String> ids = new HashSet<>();
    // Digits not yet covered by the resolved prefix, e.g. 5 digits with 2 consumed leaves 3; every
    // choice is measured against this count.
    int remainingDigitCount = digitCount - consumedDigitCount;
    for (NineKeyChoice choice : choices) {
      Objects.requireNonNull(choice, "choice");
      // Set.add returns false on a repeat, so a second choice with the same ID fails the whole
      // construction.
      if (!ids.add(choice.getId())) {
        throw new IllegalArgumentException("choice IDs must be unique");
      }
      validateChoicePosition(choice, resolvedSpelling, remainingDigitCount);
      copy.add(choice);
    }
    this.consumedDigitCount = consumedDigitCount;
    this.canStepBack = canStepBack;
    this.choices = Collections.unmodifiableList(copy);
  }

  /** 返回当前路径是否还能回退一层。 */
  public boolean canStepBack() {
    return canStepBack;
  }

  @Override
  public boolean equals(Object value) {
    if (this == value) {
      return true;
    }
    if (!(value instanceof NineKeyChoiceState)) {
      return false;
    }
    NineKeyChoiceState other = (NineKeyChoiceState) value;
    return revision == other.revision
        && rawInput.equals(other.rawInput)
        && resolvedSpelling.equals(other.resolvedSpelling)
        && consumedDigitCount == other.consumedDigitCount
        && canStepBack == other.canStepBack
        && choices.equals(other.choices);
  }

  /** 返回本层的选择。 */
  public List<NineKeyChoice> getChoices() {
    return choices;
  }

  /** 返回已解析路径消耗的数字数量。 */
  public int getConsumedDigitCount() {
    return consumedDigitCount;
  }

  /** 返回原始九宫格数字。 */
  public String getRawInput() {
    return rawInput;
  }

  /** 返回已解析的拉丁拼写前缀。 */
  public String getResolvedSpelling() {
    return resolvedSpelling;
  }

  /** 返回选择修订号。 */
  public long getRevision() {
    return revision;
  }

  @Override
  public int hashCode() {
    return Objects.hash(revision, rawInput, resolvedSpelling, consumedDigitCount, canStepBack, choices);
  }

  /** 返回当前状态是否没有任何选择工作。 */
  public boolean isEmpty() {
    // The revision is not compared, so a state with revision 7 and nothing else still counts as
    // empty.
    return rawInput.isEmpty()
        && resolvedSpelling.isEmpty()
        && consumedDigitCount == 0
        && !canStepBack
        && choices.isEmpty();
  }

  /**
   * A boundary choice needs digits still left, a non-empty prefix that does not already end in an
   * apostrophe, and a following level. Any other choice must fit in the remaining digits and has a
   * next level exactly when it leaves some unconsumed. For example, with 3 left, consuming 2 needs
   * hasNext true and consuming 3 needs it false.
   */
  private static void validateChoicePosition(
      NineKeyChoice choice, String resolvedSpelling, int remainingDigitCount) {
    if (choice.getKind() == NineKeyChoiceKind.BOUNDARY) {
      if (remainingDigitCount == 0
          || resolvedSpelling.isEmpty()
          || resolvedSpelling.charAt(resolvedSpelling.length() - 1) == '\'') {
        throw new IllegalArgumentException("boundary is outside a resolvable spelling path");
      }
      if (!choice.hasNext()) {
        throw new IllegalArgumentException("boundary must expose a following choice level");
      }
      return;
    }
    if (choice.getConsumedDigitCount() > remainingDigitCount) {
      throw new IllegalArgumentException("choice consumes beyond the remaining raw input");
    }
    boolean expectedNext = choice.getConsumedDigitCount() < remainingDigitCount;
    if (choice.hasNext() != expectedNext) {
      throw new IllegalArgumentException("choice hasNext does not match remaining raw input");
    }
  }

  private static int countDigits(String value) {
    int count = 0;
    for (int index = 0; index < value.length(); index++) {
      if (value.charAt(index) != '\'') {
        count++;
      }
    }
    return count;
  }

  private static String validateRawInput(String value) {
    Objects.requireNonNull(value, "rawInput");
    for (int index = 0; index < value.length(); index++) {
      char symbol = value.charAt(index);
      // Only '2' through '9' and the apostrophe pass; '0', '1', letters and spaces throw.
      if ((symbol < '2' || symbol > '9') && symbol != '\'') {
        throw new IllegalArgumentException("rawInput must contain nine-key digits or delimiters");
      }
    }
    return value;
  }

  private static String validateResolvedSpelling(String value) {
    Objects.requireNonNull(value, "resolvedSpelling");
    for (int index = 0; index < value.length(); index++) {
      char symbol = value.charAt(index);
      if ((symbol < 'a' || symbol > 'z') && symbol != '\'') {
        throw new IllegalArgumentException("resolvedSpelling must contain lowercase letters or delimiters");
      }
    }
    return value;
  }

  /**
   * Maps each prefix letter to its keypad digit (a-c to 2, d-f to 3, up to w-z to 9), skipping
   * apostrophes, and compares the result with the first consumedDigitCount digits of the raw
   * input. Example: raw "94'64", prefix "xi", count 2 gives "94" on both sides and passes; prefix
   * "xo" gives "96" and fails.
   */
  private static void validateResolvedPath(
      String rawInput,
      String resolvedSpelling,
      int consumedDigitCount,
      boolean canStepBack) {
    StringBuilder spellingDigits = new StringBuilder(consumedDigitCount);
    for (int index = 0; index < resolvedSpelling.length(); index++) {
      char symbol = resolvedSpelling.charAt(index);
      if (symbol == '\'') {
        continue;
      }
      if (symbol <= 'c') {
        spellingDigits.append('2');
      } else if (symbol <= 'f') {
        spellingDigits.append('3');
      } else if (symbol <= 'i') {
        spellingDigits.append('4');
      } else if (symbol <= 'l') {
        spellingDigits.append('5');
      } else if (symbol <= 'o') {
        spellingDigits.append('6');
      } else if (symbol <= 's') {
        spellingDigits.append('7');
      } else if (symbol <= 'v') {
        spellingDigits.append('8');
      } else {
        spellingDigits.append('9');
      }
    }
    StringBuilder rawDigits = new StringBuilder(consumedDigitCount);
    // Stops once enough digits are collected, so input past the consumed part is never compared.
    for (int index = 0; index < rawInput.length() && rawDigits.length() < consumedDigitCount; index++) {
      char symbol = rawInput.charAt(index);
      if (symbol != '\'') {
        rawDigits.append(symbol);
      }
    }
    // The length test rejects a prefix with more or fewer letters than consumed digits, since
    // rawDigits is capped at the count.
    if (spellingDigits.length() != consumedDigitCount
        || !spellingDigits.toString().equals(rawDigits.toString())) {
      throw new IllegalArgumentException("resolvedSpelling does not match the consumed raw input");
    }
    // Stepping back is allowed exactly when at least one digit is consumed; with zero consumed it
    // must be false.
    if (canStepBack != consumedDigitCount > 0) {
      throw new IllegalArgumentException("canStepBack does not match the resolution path");
    }
  }
}
