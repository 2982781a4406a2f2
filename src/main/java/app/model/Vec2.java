/*
 * Immutable pair of doubles, held as first and second.
 */
package app.model;

public final class Vec2 {
	public final double first;
	public final double second;

	public Vec2(double first, double second) {
		this.first = first;
		this.second = second;
	}
}
