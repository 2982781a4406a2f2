/*
 * Immutable pair of a root value and a version. The constructor parameter owner is stored in root,
 * and the equality and hash use both fields.
 */
package app.dispatch;

public final class RecognitionToken {
  public final long root;
  public final long version;

  public RecognitionToken(long owner, long version) {
    this.root = owner;
    this.version = version;
  }

  public final boolean equals(Object other) {
    if (other instanceof RecognitionToken) {
      RecognitionToken token = (RecognitionToken) other;
      return this.root == token.root && this.version == token.version;
    }
    return false;
  }

  public final int hashCode() {
    // Example: root 1 and version 2 hash to 2 + 1 * 31 = 33.
    return Long.hashCode(this.version) + (Long.hashCode(this.root) * 31);
  }

  public final String toString() {
    // Prints root under the label owner, matching the constructor parameter rather than the field
    // name.
    StringBuilder builder = new StringBuilder("RecognitionToken(owner=");
    builder.append(this.root);
    builder.append(", version=");
    builder.append(this.version);
    builder.append(')');
    return builder.toString();
  }
}
