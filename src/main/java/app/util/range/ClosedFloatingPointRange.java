/*
 * Marker subtype of ClosedRange that adds no methods; FloatRange implements it.
 */
package app.util.range;

public interface ClosedFloatingPointRange extends ClosedRange {
}
