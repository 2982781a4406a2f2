/*
 * Stateless failure value of UiState: every instance equals every other, the hash is a fixed
 * constant to match, and toString returns fixed text.
 */
package app.ui3;

public final class FailedState implements UiState {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof FailedState);
    }

    @Override
    public final int hashCode() {
        return 791817053;
    }

    @Override
    public final String toString() {
        return "Failed(message=支付失败)";
    }
}
