/*
 * Mutable flags plus a token, where every query returns false unless armed is set.
 */
package app.ui3;

public final class DebounceState {
    public boolean active;
    public boolean paused;
    public boolean ready;
    public boolean started;
    public boolean armed;
    public long token;
    public final boolean isReady() {
        return this.armed && this.started && this.ready;
    }

    public final boolean hasPendingStart() {
        return this.armed && this.active;
    }

    /**
     * Example: armed with token 7 matches 7 only, and an unarmed state never matches.
     */
    public final boolean matchesToken(long j) {
        return this.armed && this.token == j;
    }
}
