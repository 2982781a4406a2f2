/*
 * Wraps a Number as a GBValue whose equality splits numbers into integral ones (Byte, Short,
 * Integer, Long), compared as long, and all others, compared as double.
 */
package nordevex.value;

public final class GBNumber extends GBValue {
	public final Number value;

	public GBNumber(Number value) {
		this.value = value;
	}

	public final boolean isIntegral() {
		return (this.value instanceof Byte) ||
			(this.value instanceof Short) ||
			(this.value instanceof Integer) ||
			(this.value instanceof Long);
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GBNumber)) return false;

		Number thisNum = this.value;
		Number oNum = ((GBNumber) o).value;

		// An integral and a non-integral value are never equal: GBNumber(1) differs from
		// GBNumber(1.0), while Integer 1 equals Long 1.
		if (this.isIntegral() && ((GBNumber) o).isIntegral()) {
			return thisNum.longValue() == oNum.longValue();
		} else if (!this.isIntegral() && !((GBNumber) o).isIntegral()) {
			return thisNum.doubleValue() == oNum.doubleValue();
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		if (this.isIntegral()) {
			return Long.hashCode(this.value.longValue());
		} else {
			double d = this.value.doubleValue();
			// -0.0 is hashed as 0.0, because equals treats them as equal (-0.0 == 0.0) while
			// Double.hashCode would tell them apart.
			return Double.hashCode(d == 0.0 ? 0.0 : d);
		}
	}

	@Override
	public final String toString() {
		return "GBNumber(value=" + this.value + ")";
	}
}
