/*
 * Extends l with two methods, a and b, each mapping an int count to another l.
 */
package C3;

public interface d_2 extends l {
  l a(int count);

  l b(int count);
}
