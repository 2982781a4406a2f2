/*
 * Tracks a press-and-swipe selection over a fixed number of options. The constructor checks the
 * option indexes and derives the swipe distances from the threshold and two basis lengths. Callers
 * update the press state and coordinates as the gesture runs, then call resolveResult to turn the
 * state into a SwipeResult.
 */
package app.keyboard.ui;

public final class SwipeSelectorState {

    public long downTime;

    /**
     * The current press phase, which resolveResult reads and may reset.
     */
    public PressState state;

    public final int optionCount;

    public final int defaultIndex;

    public final Integer swipeUpIndex;

    public final float maxSwipeDistance;

    public final float popupOffset;

    public final float swipeUpDistance;

    public final float threshold;

    public final long pressTime;

    public final LongPressPopupLayout layout;

    public float startX;

    public float startY;

    public boolean swiping;

    public float swipeX;

    public float swipeY;

    public SwipeSelectorState(int optionCount, int defaultIndex, Integer swipeUpIndex, float threshold, float maxSwipeBasis, float swipeUpBasis, long pressTime, LongPressPopupLayout longPressPopupLayout) {
        this.optionCount = optionCount;
        this.defaultIndex = defaultIndex;
        this.swipeUpIndex = swipeUpIndex;
        this.threshold = threshold;
        this.pressTime = pressTime;
        this.layout = longPressPopupLayout;
        // Checks run in order: a count of zero or less fails first, then the default index, then
        // the optional swipe-up index. Each failure throws IllegalArgumentException.
        if (optionCount <= 0) {
            throw new IllegalArgumentException("Option count must be positive");
        }
        if (defaultIndex >= 0 && defaultIndex<optionCount) {
            if (swipeUpIndex != null) {
                int index = swipeUpIndex;
                if (index < 0 || index>=optionCount) {
                    throw new IllegalArgumentException("Swipe-up index is outside the options");
                }
            }
            // Negative threshold and basis values count as 0, so the derived distances are never
            // negative.
            float clampedThreshold = threshold < 0.0f ? 0.0f : threshold;
            float clampedMaxSwipeBasis = maxSwipeBasis < 0.0f ? 0.0f : maxSwipeBasis;
            // The maximum swipe is the larger of twice the threshold and 60% of the basis. For
            // example, threshold 10 and basis 100 give max(20, 60) = 60, while threshold 40 gives
            // 80.
            this.maxSwipeDistance = Math.max(clampedThreshold * 2.0f, clampedMaxSwipeBasis* 0.6f);
            // The popup offset is 55% of the maximum swipe. For example, 0.55 * 60 = 33.
            this.popupOffset = 0.55f * this.maxSwipeDistance;
            float swipeUpThreshold = threshold < 0.0f ? 0.0f : threshold;
            float clampedSwipeUpBasis = swipeUpBasis < 0.0f ? 0.0f : swipeUpBasis;
            // The same rule with 35% of its own basis. For example, threshold 10 and basis 100
            // give max(20, 35) = 35.
            this.swipeUpDistance = Math.max(swipeUpThreshold*2.0f, clampedSwipeUpBasis* 0.35f);
            // Starts in DragDone, the same state that resolveResult resets to.
            this.state = DragDone.INSTANCE;
        } else {
            throw new IllegalArgumentException("Default index is outside the options");
        }
    }

    /** Maps the current press state to a result and resets the state unless it is still holding. */
    public final SwipeResult resolveResult() {
        PressState pressState = this.state;
        // DragIdle is returned for any state other than a click-eligible PressedState or a
        // SelectingState.
        SwipeResult result = DragIdle.INSTANCE;
        if (pressState instanceof PressedState) {
            if (((PressedState) pressState).clickEligible) {
                result = ClickResult.INSTANCE;
            }
        } else if (pressState instanceof SelectingState) {
            result = new SelectedIndex(((SelectingState) pressState).index);
        }
        // Only a SwipingState survives this call. For example, a PressedState that is not
        // click-eligible yields DragIdle and is still reset.
        if (!(pressState instanceof SwipingState)) {
            this.state = DragDone.INSTANCE;
        }
        return result;
    }
}
