/*
 * Immutable snapshot of a space key voice gesture, compared by value. It records whether the
 * gesture is active, the voice input mode aimed at, and the gesture origin in root coordinates as
 * a packed Offset.
 */
package app.keyboard.ui;

import androidx.compose.ui.geometry.OffsetKt;

public final class SpaceVoiceGestureState {
    public final boolean active;
    public final VoiceInputMode target;
    public final long originInRoot;

    public SpaceVoiceGestureState(boolean active, VoiceInputMode target, long originInRoot) {
        this.active = active;
        this.target = target;
        this.originInRoot = originInRoot;
    }

    /**
     * The default is inactive, has no target and has a NaN origin, so it holds no position.
     */
    public SpaceVoiceGestureState() {
        this(false, (VoiceInputMode) null, OffsetKt.Offset(Float.NaN, Float.NaN));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SpaceVoiceGestureState)) return false;
            SpaceVoiceGestureState other = (SpaceVoiceGestureState) obj;
        if (this.active != other.active) return false;
        // The target is compared by reference, so two distinct instances that are equal do not
        // match.
        if (this.target != other.target) return false;
        // The packed long is compared, so two NaN origins with the same bits count as equal,
        // unlike a float comparison.
        return this.originInRoot == other.originInRoot;
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.active);
        result *= 31;
        // A null target hashes as 0.
        result += this.target == null ? 0 : this.target.hashCode();
        result *= 31;
        return result + Long.hashCode(this.originInRoot);
    }

    @Override
    public final String toString() {
        // The high 32 bits hold x and the low 32 bits hold y, both as float bits. For example, a
        // long with the bits of 1.0f on top and 2.0f below prints Offset(1.0, 2.0).
        return "SpaceVoiceGestureState(active=" + this.active + ", target=" + this.target + ", originInRoot=" + "Offset(" + Float.intBitsToFloat((int) (this.originInRoot >> 32)) + ", " + Float.intBitsToFloat((int) this.originInRoot) + ")" + ')';
    }
}
