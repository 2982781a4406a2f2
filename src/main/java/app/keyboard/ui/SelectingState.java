/*
 * Press state recording a selected index, compared, hashed and printed by that index alone.
 */
package app.keyboard.ui;

public final class SelectingState implements PressState {
    public final int index;

    public SelectingState(int index) {
        this.index = index;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SelectingState) && this.index == ((SelectingState) obj).index;
    }

    public final int hashCode() {
        // The hash is the index itself, so Selecting(3) always hashes to 3.
        return Integer.hashCode(this.index);
    }

    public final String toString() {
        return "Selecting(index=" + this.index + ')';
    }
}
