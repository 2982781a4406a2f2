/*
 * Iterator over sequence.b that passes each element through sequence.c.invoke before returning it.
 * It opens the source iterator once at construction, and removal always throws.
 */
package C3;

import app.core.api.a_2;

import java.util.Iterator;

public final class v_2 implements Iterator, a_2 {
  public final Iterator a;
  public final u_2 b;

  public v_2(u_2 sequence) {
    this.b = sequence;
    this.a = sequence.b.iterator();
  }

  public final boolean hasNext() {
    return this.a.hasNext();
  }

  public final Object next() {
    return this.b.c.invoke(this.a.next());
  }

  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
