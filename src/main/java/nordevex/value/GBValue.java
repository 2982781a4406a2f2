/*
 * Base value type; isSupported accepts only the four listed subclasses.
 */
package nordevex.value;

public abstract class GBValue {
	public final boolean isSupported() {
		return this instanceof ConfigFlow || this instanceof CandidateTextSizeContent || this instanceof GBBoolean || this instanceof GBNumber;
	}
}
