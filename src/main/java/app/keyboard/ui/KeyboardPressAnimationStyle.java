/*
 * Immutable value holding a key press scale together with a spring damping ratio and stiffness,
 * compared by value.
 */
package app.keyboard.ui;

public final class KeyboardPressAnimationStyle {
    public final float pressedScale;
    public final float dampingRatio;
    public final float stiffness;

    public KeyboardPressAnimationStyle(float pressedScale, float dampingRatio, float stiffness) {
        this.pressedScale = pressedScale;
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof KeyboardPressAnimationStyle)) return false;
            KeyboardPressAnimationStyle other = (KeyboardPressAnimationStyle) obj;
        // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f. For example, a
        // pressedScale of -0.0f and one of 0.0f give different styles.
        if (Float.compare(this.pressedScale, other.pressedScale) != 0) return false;
        if (Float.compare(this.dampingRatio, other.dampingRatio) != 0) return false;
        return Float.compare(this.stiffness, other.stiffness) == 0;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode uses the same bit view as Float.compare, so equal styles always get equal
        // hashes. The fields are combined with factor 31 in declaration order.
        int result = Float.hashCode(this.pressedScale);
        result = result * 31 + Float.hashCode(this.dampingRatio);
        return result * 31 + Float.hashCode(this.stiffness);
    }

    @Override
    public final String toString() {
        return "KeyboardPressAnimationStyle(pressedScale=" + this.pressedScale + ", dampingRatio=" + this.dampingRatio + ", stiffness=" + this.stiffness + ')';
    }
}
