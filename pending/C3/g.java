/*
 * Singleton g.a whose a and b return g.a for any count, and whose iterator is always z_2.a.
 */
package C3;

import app.ime.util2.z_2;

import java.util.Iterator;

public final class g implements l, d_2 {
  public static final g a = new g();

  public final l a(int count) {
    return a;
  }

  public final Iterator iterator() {
    return z_2.a;
  }

  public final l b(int count) {
    return a;
  }
}
