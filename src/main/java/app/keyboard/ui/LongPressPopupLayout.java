/*
 * Immutable value giving a long-press popup's left offset within the key and its width, both as
 * ints, plus a shifted flag. Equality and hashing cover all three fields, so two layouts with the
 * same values are interchangeable as map keys or state values.
 */
package app.keyboard.ui;


public final class LongPressPopupLayout {
    public final int leftInKeyPx;

    public final int widthPx;

    public final boolean shifted;

    public LongPressPopupLayout(int leftInKeyPx, int widthPx, boolean shifted) {
        this.leftInKeyPx = leftInKeyPx;
        this.widthPx = widthPx;
        this.shifted = shifted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LongPressPopupLayout)) {
            return false;
        }
        LongPressPopupLayout longPressPopupLayout = (LongPressPopupLayout) obj;
        if (this.leftInKeyPx != longPressPopupLayout.leftInKeyPx) {
            return false;
        }
        if (this.widthPx != longPressPopupLayout.widthPx) {
            return false;
        }
        return this.shifted == longPressPopupLayout.shifted;
    }

    @Override
    public final int hashCode() {
        int i = this.leftInKeyPx;
        int hash = Integer.hashCode(i);
        // Combines the fields as (leftInKeyPx*31 + widthPx)*31 + hash(shifted). For example, 10,
        // 20 and false give (310+20)*31 + 1237 = 11467.
        return Boolean.hashCode(this.shifted) + (hash * 31 + Integer.hashCode(this.widthPx)) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LongPressPopupLayout(leftInKeyPx=");
        sb.append(this.leftInKeyPx);
        sb.append(", widthPx=");
        sb.append(this.widthPx);
        sb.append(", shifted=");
                                sb.append(this.shifted);
                                sb.append(")");
                                return sb.toString();
    }
}
