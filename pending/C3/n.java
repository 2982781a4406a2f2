/*
 * Abstract type with one method taking a value and an l3.c_2.
 */
package C3;

public abstract class n {
  public abstract void a(Object value, l3.c_2 continuation);
}
