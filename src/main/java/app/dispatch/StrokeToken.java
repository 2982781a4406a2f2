/*
 * Immutable triple of root, epoch and version. Two tokens are equal only when all three values
 * match. The constructor parameters owner and id fill root and version, and toString prints them
 * under those parameter names.
 */
package app.dispatch;

public final class StrokeToken {
  public final long root;
  public final long epoch;
  public final long version;

  public StrokeToken(long owner, long epoch, long id) {
    this.root = owner;
    this.epoch = epoch;
    this.version = id;
  }

  public final boolean equals(Object other) {
    if (other instanceof StrokeToken) {
      StrokeToken token = (StrokeToken) other;
      return this.root == token.root
          && this.epoch == token.epoch
          && this.version == token.version;
    }
    return false;
  }

  public final int hashCode() {
    // Example: root 1, epoch 2 and version 3 give 1 * 31 + 2 = 33, then 33 * 31 + 3 = 1026.
    int result = Long.hashCode(this.root);
    result = (result * 31) + Long.hashCode(this.epoch);
    return (result * 31) + Long.hashCode(this.version);
  }

  public final String toString() {
    StringBuilder builder = new StringBuilder("StrokeToken(owner=");
    builder.append(this.root);
    builder.append(", epoch=");
    builder.append(this.epoch);
    builder.append(", id=");
    builder.append(this.version);
    builder.append(')');
    return builder.toString();
  }
}
