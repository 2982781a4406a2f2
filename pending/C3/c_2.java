/*
 * Wraps a source sequence b with a non-negative count c, and the kind a picks between two
 * composition rules. Kind 0 takes the 0 branches, and any other kind takes the default ones. Both
 * a() and b() build their result directly on the same source b instead of stacking wrappers. The
 * one exception is when the summed count overflows, in which case the result wraps this.
 */
package C3;

import java.util.Iterator;

public final class c_2 implements l, d_2 {
  public final int a;
  public final l b;
  public final int c;

  /**
   * Both branches store the same fields and reject a negative count, so a bad count fails here
   * whatever the kind.
   */
  public c_2(l sequence, int count, int kind) {
    this.a = kind;
    switch (kind) {
      case 1:
        this.b = sequence;
        this.c = count;
        if (count < 0) {
          String message = "count must be non-negative, but was " + count + '.';
          throw new IllegalArgumentException(message.toString());
        }
        break;
      default:
        this.b = sequence;
        this.c = count;
        if (count < 0) {
          String message = "count must be non-negative, but was " + count + '.';
          throw new IllegalArgumentException(message.toString());
        }
        break;
    }
  }

  public final l a(int count) {
    switch (this.a) {
      case 0:
        // Example: with c=3, a(2) yields c_2(b, 5, 0).
        int total = this.c + count;
        // A negative sum means the int overflowed, so wrap instead of merging.
        if (total < 0) {
           return new c_2(this, count, 0);
        } else {
           return new c_2(b, total, 0);
        }
      default:
        // Example with c=5: a(7) returns the shared g.a, while a(2) yields t(b, 2, 5).
        return count >= this.c ? g.a : new t(b, count, this.c);
    }
  }

  public final l b(int count) {
    switch (this.a) {
      case 0:
        int total = this.c + count;
        if (total < 0) {
           return new c_2(this, count, 1);
        } else {
           // Example: with c=3, b(4) yields t(b, 3, 7).
           return new t(b, this.c, total);
        }
      default:
        // Keeps the smaller count: with c=5, b(8) returns this and b(3) yields c_2(b, 3, 1).
        return count >= this.c ? this : new c_2(b, count, 1);
    }
  }

  public final Iterator iterator() {
    switch (this.a) {
      case 0:
        return new b(this);
      default:
        return new b(this, (byte) 0);
    }
  }
}
