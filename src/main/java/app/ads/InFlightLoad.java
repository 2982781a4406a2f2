/*
 * Pairs a PangleAdLoadRequest with the CompletableDeferred that receives its LoadOutcome2, with
 * value equality over both fields.
 */
package app.ads;

public final class InFlightLoad {
    public final kotlinx.coroutines.CompletableDeferred<LoadOutcome2> completion;
    public final PangleAdLoadRequest request;
    public InFlightLoad(PangleAdLoadRequest pangleAdLoadRequest, kotlinx.coroutines.CompletableDeferred<LoadOutcome2> completableSignal) {
        this.request = pangleAdLoadRequest;
        this.completion = completableSignal;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Both fields are compared with equals, so two entries for equal requests still differ
            // if their deferreds differ.
            return (obj instanceof InFlightLoad) && this.request.equals(((InFlightLoad) obj).request) && this.completion.equals(((InFlightLoad) obj).completion);
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // The hash is the completion's hash plus 31 times the request's hash; e.g. request hash 2
        // and completion hash 5 give 67.
        return this.completion.hashCode() + (this.request.hashCode() * 31);
    }
    @Override
    public final String toString() {
        return "InFlightLoad(request=" + this.request + ", completion=" + this.completion + ")";
    }
}
