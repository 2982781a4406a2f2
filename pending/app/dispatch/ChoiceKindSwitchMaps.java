/*
 * Builds two arrays indexed by enum ordinal that turn a KeyboardLayout or NineKeyChoiceKind
 * constant into a small case number. Slots left unset stay 0, which matches none of the numbers
 * from 1 up.
 */
package app.dispatch;

import com.jalvivel.contracts.NineKeyChoiceKind;

/** 枚举 switch 所用的序号映射表。 */
public abstract class ChoiceKindSwitchMaps {
  public static final int[] $SwitchMap$app$dispatch$KeyboardLayout;
  public static final int[] $SwitchMap$com$jalvivel$contracts$NineKeyChoiceKind;

  static {
    // Slots 0 through 7 are written directly, so KeyboardLayout must have at least eight constants
    // or this initializer throws.
    int[] layoutMap = new int[KeyboardLayout.values().length];
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[0] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      // Case numbers follow the order of the writes, not slot order: slot 4 gets 3 and slot 2 gets
      // 4.
      layoutMap[4] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[2] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[3] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[5] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[6] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      KeyboardLayout layout = KeyboardLayout.Pinyin26;
      layoutMap[7] = 8;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$app$dispatch$KeyboardLayout = layoutMap;
    int[] kindMap = new int[NineKeyChoiceKind.values().length];
    // A NoSuchFieldError from a constant missing at run time is caught, which leaves that slot 0
    // instead of failing class loading.
    try {
      // Example: a switch on EXACT_SYLLABLE reads kindMap at its ordinal, gets 1 and takes case 1.
      kindMap[NineKeyChoiceKind.EXACT_SYLLABLE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[NineKeyChoiceKind.LETTER_BRANCH.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      kindMap[NineKeyChoiceKind.BOUNDARY.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$jalvivel$contracts$NineKeyChoiceKind = kindMap;
  }
}
