/*
 * On completion, asks the owning CloudTtsEngine to finish this job's session, passing true.
 */
package speech;

public final class CompletionListener implements CompletionCallback {
	public final CloudTtsEngine owner;
	public final SessionHolder job;

	public CompletionListener(CloudTtsEngine owner, SessionHolder job) {
		this.owner = owner;
		this.job = job;
	}

	@Override
	public void onCompleted() {
		owner.finishSession(job, true);
	}
}
