/*
 * Minimal sequence type whose single member returns a raw Iterator.
 */
package C3;

import java.util.Iterator;

public interface l {
  Iterator iterator();
}
