/*
 * Immutable width and height pair with value equality, hashing and a readable text form.
 */
package app.keyboard.ui;

public final class SkinImageBounds {
    public final int width;
    public final int height;

    public SkinImageBounds(int w, int h) {
        width = w;
        height = h;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SkinImageBounds)) return false;
        SkinImageBounds that = (SkinImageBounds) other;
        if (width != that.width) return false;
        if (height != that.height) return false;
        return true;
    }

    public int hashCode() {
        // The hash is 31 × width + height; for example, width 3 and height 4 give 97, and so do
        // width 0 and height 97.
        return 31 * Integer.hashCode(width) + Integer.hashCode(height);
    }

    /**
     * Produces text such as SkinImageBounds(width=3, height=4).
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("SkinImageBounds(width=").append(width).append(", height=");
        builder.append(height);
        builder.append(")");
        return builder.toString();
    }
}
