/*
 * Immutable wrapper around one float scale, with value-based equality.
 */
package app.keyboard.ui;

public final class ClickPrimitiveScale {
    public final float scale;

    public ClickPrimitiveScale(float scale) {
        this.scale = scale;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, consistent with
        // Float.hashCode.
        return (obj instanceof ClickPrimitiveScale) && Float.compare(this.scale, ((ClickPrimitiveScale) obj).scale) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.scale);
    }

    public final String toString() {
        return "ClickPrimitive(scale=" + this.scale + ')';
    }
}
