package app.network;

import feature.mine.ui.DispatchFunction;
import app.remote.CoroutineCallWrapper;
import app.remote.SessionInvalidator;

/**
 * Immutable bundle of three session collaborators: a coroutine call wrapper used to prepare, a
 * function dispatched after an unauthorized response, and an invalidator. equals, hashCode and
 * toString all work component by component, in the order prepare, refreshAfterUnauthorized,
 * invalidate. Two instances are therefore equal exactly when all three parts are equal.
 */
public final class SessionManagement {
    public final CoroutineCallWrapper prepare;
    public final DispatchFunction refreshAfterUnauthorized;
    public final SessionInvalidator invalidate;

    public SessionManagement(CoroutineCallWrapper coroutineCallWrapper, DispatchFunction dispatchFunction, SessionInvalidator sessionInvalidator) {
        this.prepare = coroutineCallWrapper;
        this.refreshAfterUnauthorized = dispatchFunction;
        this.invalidate = sessionInvalidator;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SessionManagement) {
            SessionManagement sessionManagement = (SessionManagement) obj;
            if (this.prepare.equals(sessionManagement.prepare) && this.refreshAfterUnauthorized.equals(sessionManagement.refreshAfterUnauthorized) && this.invalidate.equals(sessionManagement.invalidate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes (prepare * 31 + refreshAfterUnauthorized) * 31 + invalidate; with part hashes
        // 1, 2 and 3 this gives 33 * 31 + 3 = 1026.
        return this.invalidate.hashCode() + ((this.refreshAfterUnauthorized.hashCode() + (this.prepare.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SessionManagement(prepare=" + this.prepare + ", refreshAfterUnauthorized=" + this.refreshAfterUnauthorized + ", invalidate=" + this.invalidate + ")";
    }
}
