/*
 * Immutable 2D float point with value equality, a 31-multiplier hash and a readable toString.
 */
package app.dispatch;

public final class InkPoint2 {
  public final float x;
  public final float y;

  public InkPoint2(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public final boolean equals(Object other) {
    if (other instanceof InkPoint2) {
      InkPoint2 point = (InkPoint2) other;
      // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
      return Float.compare(this.x, point.x) == 0 && Float.compare(this.y, point.y) == 0;
    }
    return false;
  }

  public final int hashCode() {
    return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
  }

  public final String toString() {
    // The label printed is ImeInkPoint rather than the class name.
    return "ImeInkPoint(x=" + this.x + ", y=" + this.y + ')';
  }
}
