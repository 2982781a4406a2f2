/*
 * Immutable ChoiceAction carrying one revision number, with equality and hashing based only on
 * that revision.
 */
package app.dispatch;

/** 回退候选选择动作。 */
public final class StepBackInputChoice implements ChoiceAction {
  public final long revision;

  public StepBackInputChoice(long revision) {
    this.revision = revision;
  }

  public final boolean equals(Object other) {
    // The instanceof check means a ClearInputChoices with the same revision is still unequal.
    if (other instanceof StepBackInputChoice) {
      return this.revision == ((StepBackInputChoice) other).revision;
    }
    return false;
  }

  public final int hashCode() {
    return Long.hashCode(this.revision);
  }

  public final String toString() {
    // Example: revision 7 prints as StepBackInputChoice(revision=7).
    StringBuilder builder = new StringBuilder("StepBackInputChoice(revision=");
    builder.append(this.revision);
    builder.append(')');
    return builder.toString();
  }
}
