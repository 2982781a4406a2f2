/*
 * Immutable value holding eight on/off switches for candidate and prediction features. It has
 * field-by-field equals, a 31-multiplier hashCode and a toString that names every field. Equal
 * instances always produce equal hashes, because both methods use the same eight flags.
 */
package app.dispatch;

public final class ImePredictionSettings {
  public final boolean chinesePredictionEnabled;
  public final boolean dateTimeCandidatesEnabled;
  public final boolean traditionalChineseEnabled;
  public final boolean englishCompletionEnabled;
  public final boolean englishAutoSpaceEnabled;
  public final boolean calculationEnabled;
  public final boolean contactSuggestionsEnabled;
  public final boolean privateInput;

  /**
   * The arguments are positional and all boolean, so they must follow the field order below;
   * swapping two still compiles and silently sets the wrong flags. Parameter names are shorter
   * than the fields they fill, for example chinese fills chinesePredictionEnabled.
   */
  public ImePredictionSettings(
      boolean chinese,
      boolean dateTime,
      boolean traditionalChinese,
      boolean englishCompletion,
      boolean englishAutoSpace,
      boolean calculation,
      boolean contactSuggestions,
      boolean privateInput) {
    this.chinesePredictionEnabled = chinese;
    this.dateTimeCandidatesEnabled = dateTime;
    this.traditionalChineseEnabled = traditionalChinese;
    this.englishCompletionEnabled = englishCompletion;
    this.englishAutoSpaceEnabled = englishAutoSpace;
    this.calculationEnabled = calculation;
    this.contactSuggestionsEnabled = contactSuggestions;
    this.privateInput = privateInput;
  }

  public final boolean equals(Object other) {
    if (other instanceof ImePredictionSettings) {
      ImePredictionSettings settings = (ImePredictionSettings) other;
      // Any single differing flag makes the two instances unequal.
      return this.chinesePredictionEnabled == settings.chinesePredictionEnabled
          && this.dateTimeCandidatesEnabled == settings.dateTimeCandidatesEnabled
          && this.traditionalChineseEnabled == settings.traditionalChineseEnabled
          && this.englishCompletionEnabled == settings.englishCompletionEnabled
          && this.englishAutoSpaceEnabled == settings.englishAutoSpaceEnabled
          && this.calculationEnabled == settings.calculationEnabled
          && this.contactSuggestionsEnabled == settings.contactSuggestionsEnabled
          && this.privateInput == settings.privateInput;
    }
    return false;
  }

  public final int hashCode() {
    // Boolean.hashCode gives 1231 for true and 1237 for false. With the first two flags true, the
    // next line makes result 1231 * 31 + 1231 = 39392. Later multiplications may overflow and
    // wrap, which only changes the hash value.
    int result = Boolean.hashCode(this.chinesePredictionEnabled);
    result = (result * 31) + Boolean.hashCode(this.dateTimeCandidatesEnabled);
    result = (result * 31) + Boolean.hashCode(this.traditionalChineseEnabled);
    result = (result * 31) + Boolean.hashCode(this.englishCompletionEnabled);
    result = (result * 31) + Boolean.hashCode(this.englishAutoSpaceEnabled);
    result = (result * 31) + Boolean.hashCode(this.calculationEnabled);
    result = (result * 31) + Boolean.hashCode(this.contactSuggestionsEnabled);
    return (result * 31) + Boolean.hashCode(this.privateInput);
  }

  public final String toString() {
    // Lists the fields in declaration order, each as name=value, followed by a closing
    // parenthesis.
    StringBuilder builder = new StringBuilder("ImePredictionSettings(chinesePredictionEnabled=");
    builder.append(this.chinesePredictionEnabled);
    builder.append(", dateTimeCandidatesEnabled=");
    builder.append(this.dateTimeCandidatesEnabled);
    builder.append(", traditionalChineseEnabled=");
    builder.append(this.traditionalChineseEnabled);
    builder.append(", englishCompletionEnabled=");
    builder.append(this.englishCompletionEnabled);
    builder.append(", englishAutoSpaceEnabled=");
    builder.append(this.englishAutoSpaceEnabled);
    builder.append(", calculationEnabled=");
    builder.append(this.calculationEnabled);
    builder.append(", contactSuggestionsEnabled=");
    builder.append(this.contactSuggestionsEnabled);
    builder.append(", privateInput=");
    builder.append(this.privateInput);
    builder.append(')');
    return builder.toString();
  }
}
