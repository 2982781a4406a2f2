package app.model;

public final class CircularBuffer {
	public Object slots;
	public int head;
	public int tail;

	public CircularBuffer() {
		// Starts with 256 empty slots, head and tail both at zero.
		slots = new CircularBuffer[256];
		head = 0;
		tail = 0;
	}

	// Leaves all fields at their defaults.
	public CircularBuffer(int ignored) {
	}
}
