/*
 * Wraps one G3.p_2 value as a LoadAction; equality, hash and text all come from that value.
 */
package app.ads;

public final class WaitRequest implements LoadAction {

    public final G3.p_2 completion;

    public WaitRequest(G3.p_2 completableSignal) {
        this.completion = completableSignal;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Two requests are equal when their completions are equal by equals, not only when
            // they are the same object.
            return (obj instanceof WaitRequest) && this.completion.equals(((WaitRequest) obj).completion);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.completion.hashCode();
    }

    @Override
    public final String toString() {
        return "Wait(completion=" + this.completion + ")";
    }
}
