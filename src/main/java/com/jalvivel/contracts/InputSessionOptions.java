/*
 * Immutable set of per-session switches: an input mode plus seven boolean features. The three
 * constructors chain down to the eight-argument one, filling in defaults on the way, and the two
 * factories give a standard and a private preset. Each with method copies all fields through the
 * eight-argument constructor and replaces one, so derived options keep every other setting. equals
 * and hashCode cover all eight fields.
 */
package com.jalvivel.contracts;

import java.util.Objects;

public final class InputSessionOptions {
    private final InputMode mode;
    private final boolean userLearningEnabled;
    private final boolean postCommitPredictionEnabled;
    private final boolean traditionalChineseEnabled;
    private final boolean englishCompletionEnabled;
    private final boolean englishAutoSpaceEnabled;
    private final boolean calculationEnabled;
    /**
     * When not given, this flag follows userLearningEnabled, so turning learning off also turns
     * off contact suggestions unless the eight-argument constructor is used.
     */
    private final boolean contactSuggestionsEnabled;

    /**
     * Defaults: traditional Chinese is off; English completion, auto space and calculation are on;
     * contact suggestions are copied from userLearningEnabled.
     */
    public InputSessionOptions(InputMode mode, boolean userLearningEnabled, boolean postCommitPredictionEnabled) {
        this(mode, userLearningEnabled, postCommitPredictionEnabled,
                false, true, true, true);
    }

    public InputSessionOptions(
            InputMode mode,
            boolean userLearningEnabled,
            boolean postCommitPredictionEnabled,
            boolean traditionalChineseEnabled,
            boolean englishCompletionEnabled,
            boolean englishAutoSpaceEnabled,
            boolean calculationEnabled) {
        // Passing userLearningEnabled twice is what ties contact suggestions to learning. For
        // example, userLearningEnabled false here yields contactSuggestionsEnabled false.
        this(mode, userLearningEnabled, postCommitPredictionEnabled,
                traditionalChineseEnabled, englishCompletionEnabled, englishAutoSpaceEnabled, calculationEnabled,
                userLearningEnabled);
    }

    public InputSessionOptions(
            InputMode mode,
            boolean userLearningEnabled,
            boolean postCommitPredictionEnabled,
            boolean traditionalChineseEnabled,
            boolean englishCompletionEnabled,
            boolean englishAutoSpaceEnabled,
            boolean calculationEnabled,
            boolean contactSuggestionsEnabled) {
        // Only mode is null-checked; the booleans are primitives and cannot be null.
        this.mode = Objects.requireNonNull(mode, "mode");
        this.userLearningEnabled = userLearningEnabled;
        this.postCommitPredictionEnabled = postCommitPredictionEnabled;
        this.traditionalChineseEnabled = traditionalChineseEnabled;
        this.englishCompletionEnabled = englishCompletionEnabled;
        this.englishAutoSpaceEnabled = englishAutoSpaceEnabled;
        this.calculationEnabled = calculationEnabled;
        this.contactSuggestionsEnabled = contactSuggestionsEnabled;
    }

    public InputMode getMode() { return mode; }
    public boolean isUserLearningEnabled() { return userLearningEnabled; }
    public boolean isPostCommitPredictionEnabled() { return postCommitPredictionEnabled; }
    public boolean isTraditionalChineseEnabled() { return traditionalChineseEnabled; }
    public boolean isEnglishCompletionEnabled() { return englishCompletionEnabled; }
    public boolean isEnglishAutoSpaceEnabled() { return englishAutoSpaceEnabled; }
    public boolean isCalculationEnabled() { return calculationEnabled; }
    public boolean isContactSuggestionsEnabled() { return contactSuggestionsEnabled; }

    /**
     * Learning and prediction are on and traditional Chinese is off. Completion, auto space,
     * calculation and contact suggestions are all on through the three-argument defaults.
     */
    public static InputSessionOptions standard(InputMode mode) {
        return new InputSessionOptions(mode, true, true);
    }

    /**
     * Learning, prediction, traditional Chinese and calculation are off, and completion and auto
     * space are on. Contact suggestions come out false because they follow the disabled learning
     * flag.
     */
    public static InputSessionOptions privateInput(InputMode mode) {
        return new InputSessionOptions(mode, false, false, false, true, true, false);
    }

    /**
     * Goes through the eight-argument constructor, so contactSuggestionsEnabled is kept as set
     * rather than re-derived from userLearningEnabled, for example after
     * withContactSuggestionsEnabled(true) on private options.
     */
    public InputSessionOptions withMode(InputMode mode) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                traditionalChineseEnabled,
                englishCompletionEnabled,
                englishAutoSpaceEnabled,
                calculationEnabled,
                contactSuggestionsEnabled);
    }

    /**
     * Like the other with methods, this returns a new object and leaves the receiver unchanged.
     */
    public InputSessionOptions withTraditionalChineseEnabled(boolean enabled) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                enabled,
                englishCompletionEnabled,
                englishAutoSpaceEnabled,
                calculationEnabled,
                contactSuggestionsEnabled);
    }

    public InputSessionOptions withEnglishCompletionEnabled(boolean enabled) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                traditionalChineseEnabled,
                enabled,
                englishAutoSpaceEnabled,
                calculationEnabled,
                contactSuggestionsEnabled);
    }

    public InputSessionOptions withEnglishAutoSpaceEnabled(boolean enabled) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                traditionalChineseEnabled,
                englishCompletionEnabled,
                enabled,
                calculationEnabled,
                contactSuggestionsEnabled);
    }

    public InputSessionOptions withCalculationEnabled(boolean enabled) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                traditionalChineseEnabled,
                englishCompletionEnabled,
                englishAutoSpaceEnabled,
                enabled,
                contactSuggestionsEnabled);
    }

    /**
     * Lets contact suggestions differ from the learning flag:
     * privateInput(mode).withContactSuggestionsEnabled(true) keeps learning off but turns
     * suggestions on.
     */
    public InputSessionOptions withContactSuggestionsEnabled(boolean enabled) {
        return new InputSessionOptions(
                mode,
                userLearningEnabled,
                postCommitPredictionEnabled,
                traditionalChineseEnabled,
                englishCompletionEnabled,
                englishAutoSpaceEnabled,
                calculationEnabled,
                enabled);
    }

    /**
     * The mode is compared by identity, which is exact for enum constants, and every flag by
     * value. hashCode hashes the same eight fields, so equal options hash alike.
     */
    @Override public boolean equals(Object other) {
        if (!(other instanceof InputSessionOptions)) return false;
        InputSessionOptions that = (InputSessionOptions) other;
        return mode == that.mode
                && userLearningEnabled == that.userLearningEnabled
                && postCommitPredictionEnabled == that.postCommitPredictionEnabled
                && traditionalChineseEnabled == that.traditionalChineseEnabled
                && englishCompletionEnabled == that.englishCompletionEnabled
                && englishAutoSpaceEnabled == that.englishAutoSpaceEnabled
                && calculationEnabled == that.calculationEnabled
                && contactSuggestionsEnabled == that.contactSuggestionsEnabled;
    }

    @Override public int hashCode() {
        return Objects.hash(mode, userLearningEnabled, postCommitPredictionEnabled,
                traditionalChineseEnabled, englishCompletionEnabled, englishAutoSpaceEnabled,
                calculationEnabled, contactSuggestionsEnabled);
    }
}
