/*
 * Wraps one boolean as a GBValue with value semantics: equals matches only other GBBoolean
 * instances holding the same flag, and hashCode follows Boolean.hashCode so equal values hash
 * alike.
 */
package nordevex.value;

public final class GBBoolean extends GBValue {
	public final boolean value;

	public GBBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GBBoolean)) return false;

		GBBoolean oBool = (GBBoolean) o;
		return this.value == oBool.value;
	}

	@Override
	public final int hashCode() {
		return Boolean.hashCode(this.value);
	}

	@Override
	public final String toString() {
		return "GBBoolean(value=" + this.value + ")";
	}
}
