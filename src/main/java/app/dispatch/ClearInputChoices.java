/*
 * Immutable ChoiceAction carrying one revision number. Equality and hashing use only that
 * revision.
 */
package app.dispatch;

/** 清除输入候选的动作。 */
public final class ClearInputChoices implements ChoiceAction {
  public final long revision;

  public ClearInputChoices(long revision) {
    this.revision = revision;
  }

  public final boolean equals(Object other) {
    if (other instanceof ClearInputChoices) {
      return this.revision == ((ClearInputChoices) other).revision;
    }
    return false;
  }

  public final int hashCode() {
    // Long.hashCode folds the upper and lower 32 bits together.
    return Long.hashCode(this.revision);
  }

  public final String toString() {
    // Example: revision 5 prints as ClearInputChoices(revision=5).
    StringBuilder builder = new StringBuilder("ClearInputChoices(revision=");
    builder.append(this.revision);
    builder.append(')');
    return builder.toString();
  }
}
