/*
 * Process-wide flag that starts false at class load and is shared through the static field
 * initialized.
 */
package app.dispatch;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ImeFlags {
  public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
