/*
 * Mutable holder: items starts as an empty list, and selected stays null until assigned.
 */
package app.dispatch;

import java.util.ArrayList;

public final class ChoiceBuffer {
  public final ArrayList items = new ArrayList();
  public ArrayList selected;
}
