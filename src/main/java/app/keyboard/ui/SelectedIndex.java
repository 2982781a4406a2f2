/*
 * Swipe result that names the chosen option. Two results are equal and hash alike exactly when
 * their indexes match.
 */
package app.keyboard.ui;


public final class SelectedIndex implements SwipeResult {
    /**
     * The option index taken from a SelectingState. No range check happens here.
     */
    public final int index;

    public SelectedIndex(int index) {
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedIndex)) {
            return false;
        }
        return this.index == ((SelectedIndex) obj).index;
    }

    @Override
    public final int hashCode() {
        int i = this.index;
        return Integer.hashCode(i);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Select(index=");
        sb.append(this.index);
        sb.append(")");
        return sb.toString();
    }
}
