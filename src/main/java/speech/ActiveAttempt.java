/*
 * Tracks one speech attempt: its id, its PcmPlayer and whether audio has arrived. receivedAudio is
 * the only mutable field and takes part in equals and hashCode, so flipping it changes both, and
 * an instance already stored in a hash-based collection can then no longer be found.
 */
package speech;

public final class ActiveAttempt {
	public final String attemptId;
	public final PcmPlayer player;
	public boolean receivedAudio;

	public ActiveAttempt(String attemptId, PcmPlayer player) {
		this.attemptId = attemptId;
		this.player = player;
		this.receivedAudio = false;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ActiveAttempt)) {
			return false;
		}
		ActiveAttempt other = (ActiveAttempt) o;
		// Both equals and hashCode dereference attemptId and player, so neither may be null.
		return this.attemptId.equals(other.attemptId) && this.player.equals(other.player)
			&& this.receivedAudio == other.receivedAudio;
	}

	@Override
	public final int hashCode() {
		int result = this.attemptId.hashCode() * 31;
		result = (this.player.hashCode() + result) * 31;
		return Boolean.hashCode(this.receivedAudio) + result;
	}

	@Override
	public final String toString() {
		return "ActiveAttempt(attemptId=" + this.attemptId + ", player=" + this.player + ", receivedAudio="
			+ this.receivedAudio + ")";
	}
}
